// Stand-in for Minecraft's ResourceKey: a typed (registry id, element id) pair, interned.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation location) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + " / " + location, k -> new ResourceKey<>(registry, location));
    }

    /** create(registryKey, location) */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return intern(registry.location, location);
    }

    /** createRegistryKey */
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation location) {
        return intern(new ResourceLocation("minecraft", "root"), location);
    }

    /** codec(registryKey) */
    public static <T> Codec<ResourceKey<T>> m_195966_(ResourceKey<? extends Registry<T>> registry) {
        return ResourceLocation.f_135803_.xmap(id -> m_135785_(registry, id), ResourceKey::m_135782_);
    }

    /** location */
    public ResourceLocation m_135782_() { return location; }
    /** registry */
    public ResourceLocation m_211136_() { return registryName; }

    /** isFor(registryKey) */
    public boolean m_135783_(ResourceKey<? extends Registry<?>> registry) { return registryName.equals(registry.location); }

    /** cast(registryKey) */
    @SuppressWarnings("unchecked")
    public <E> Optional<ResourceKey<E>> m_195975_(ResourceKey<? extends Registry<E>> registry) {
        return m_135783_(registry) ? Optional.of((ResourceKey<E>) this) : Optional.empty();
    }

    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
