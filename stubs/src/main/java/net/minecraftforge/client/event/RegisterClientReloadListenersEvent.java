// Stand-in for Forge's RegisterClientReloadListenersEvent: collects client resource reload listeners.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/**
 * Registering only appends the listener to a list here; Forge hands it to the client resource
 * manager.
 */
public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) { listeners.add(listener); }

    public List<PreparableReloadListener> listeners() { return listeners; }
}
