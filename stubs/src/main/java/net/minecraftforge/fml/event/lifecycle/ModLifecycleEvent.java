// Stand-in for Forge's ModLifecycleEvent: a loading-stage event posted to one mod's bus.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.IModBusEvent;

public class ModLifecycleEvent extends Event implements IModBusEvent {
    private final ModContainer container;

    public ModLifecycleEvent(ModContainer container) { this.container = container; }

    public ModContainer getContainer() { return container; }

    public String description() { return getClass().getSimpleName(); }
}
