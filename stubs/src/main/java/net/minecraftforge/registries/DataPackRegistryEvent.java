// Stand-in for Forge's DataPackRegistryEvent: lets mods declare registries read from datapacks.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class DataPackRegistryEvent extends Event implements IModBusEvent {
    /** A datapack registry a mod declared: its key, element codec and (null when not synced) network codec. */
    public record DataPackRegistryData<T>(ResourceKey<Registry<T>> key, Codec<T> codec, Codec<T> networkCodec) {}

    public static class NewRegistry extends DataPackRegistryEvent {
        private final List<DataPackRegistryData<?>> registries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            registries.add(new DataPackRegistryData<>(key, codec, null));
        }

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, Codec<T> networkCodec) {
            registries.add(new DataPackRegistryData<>(key, codec, networkCodec));
        }

        public List<DataPackRegistryData<?>> getRegistries() { return List.copyOf(registries); }
    }
}
