// Stand-in for Forge's RegisterKeyMappingsEvent: collects the mod's key mappings.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;
    private final List<KeyMapping> registered = new ArrayList<>();

    public RegisterKeyMappingsEvent(Options options) { this.options = options; }

    /**
     * Only lists the key here; Forge also adds it to the game options' key mappings.
     */
    public void register(KeyMapping key) { registered.add(key); }

    public List<KeyMapping> registered() { return registered; }
}
