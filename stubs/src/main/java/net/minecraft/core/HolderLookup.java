// Stand-in for Minecraft's HolderLookup: a HolderGetter that can also list its elements and tags.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Optional;
import java.util.stream.Stream;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> m_214062_();

    Stream<HolderSet.Named<T>> m_214063_();

    default Stream<ResourceKey<T>> m_214030_() { return m_214062_().map(Holder.Reference::m_205785_); }

    default Stream<TagKey<T>> m_214039_() { return m_214063_().map(HolderSet.Named::m_205839_); }

    interface RegistryLookup<T> extends HolderLookup<T>, HolderOwner<T> {
        ResourceKey<? extends Registry<? extends T>> m_254879_();
    }

    interface Provider {
        <T> Optional<RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>m_254861_(key).orElseThrow(() -> new IllegalStateException("Registry " + key.m_135782_() + " not found"));
        }
    }
}
