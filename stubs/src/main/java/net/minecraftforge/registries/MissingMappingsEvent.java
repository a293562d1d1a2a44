// Stand-in for Forge's MissingMappingsEvent: ids a saved world names that no registry holds now, for mods to remap.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(List<Mapping<?>> mappings) { this.mappings = mappings; }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        List<Mapping<T>> out = new ArrayList<>();
        for (Mapping<?> m : mappings) {
            if (m.registryKey.equals(registryKey) && m.key.m_135827_().equals(namespace)) out.add((Mapping<T>) m);
        }
        return out;
    }

    public enum Action { DEFAULT, IGNORE, WARN, FAIL, REMAP }

    /**
     * Only remap, warn and fail set an action in this stub, so IGNORE is never set; Forge's
     * Mapping also has ignore().
     */
    public static class Mapping<T> {
        private final ResourceKey<? extends Registry<T>> registryKey;
        private final ResourceLocation key;
        private Action action = Action.DEFAULT;
        private T target;

        public Mapping(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation key) {
            this.registryKey = registryKey;
            this.key = key;
        }

        public ResourceLocation getKey() { return key; }

        public ResourceKey<? extends Registry<T>> getRegistryKey() { return registryKey; }

        public void remap(T target) {
            if (target == null) throw new IllegalArgumentException("Can't remap " + key + " to null");
            this.action = Action.REMAP;
            this.target = target;
        }

        public void warn() { action = Action.WARN; }

        public void fail() { action = Action.FAIL; }

        public T getTarget() { return target; }
    }
}
