// Stand-in for Minecraft's TagKey: the id of a tag within one registry.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /**
     * Each call makes a new key here; Minecraft's TagKey interns keys, so equal keys there are one
     * shared object.
     */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public static <T> Codec<TagKey<T>> m_203877_(ResourceKey<? extends Registry<T>> registry) {
        return ResourceLocation.f_135803_.xmap(id -> m_203882_(registry, id), TagKey::m_203879_);
    }

    public ResourceLocation m_203879_() { return location; }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> t && t.registry.equals(registry) && t.location.equals(location);
    }

    @Override
    public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }

    @Override
    public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
