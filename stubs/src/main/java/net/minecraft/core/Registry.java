// Stand-in for Minecraft's Registry: ids and keys to values, holders and tags.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();

    ResourceLocation m_7981_(T value);
    Optional<ResourceKey<T>> m_7854_(T value);
    int m_7447_(T value);
    T m_7942_(int id);
    T m_7745_(ResourceLocation id);
    T m_6246_(ResourceKey<T> key);
    Set<ResourceLocation> m_6566_();
    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();
    Set<ResourceKey<T>> m_214010_();
    boolean m_7804_(ResourceLocation id);
    boolean m_142003_(ResourceKey<T> key);
    int m_13562_();

    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
    Holder<T> m_263177_(T value);
    Stream<Holder.Reference<T>> m_203611_();
    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);
    HolderSet.Named<T> m_203561_(TagKey<T> tag);
    Stream<Pair<TagKey<T>, HolderSet.Named<T>>> m_203612_();
    HolderLookup.RegistryLookup<T> m_255303_();

    /** Adds or replaces an entry. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    default Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }
    default Optional<T> m_123009_(ResourceKey<T> key) { return Optional.ofNullable(m_6246_(key)); }
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }
    default Stream<T> m_123024_() { return StreamSupport.stream(spliterator(), false); }
    /** byNameCodec: the value written as its id in this registry */
    default com.mojang.serialization.Codec<T> m_194605_() {
        // This stub always writes the value as its name id and attaches no lifecycle; Minecraft's
        // codec writes the numeric id instead when the ops are compressed, and it carries the
        // registry's lifecycle on its results.
        return ResourceLocation.f_135803_.flatXmap(
                id -> { T v = m_7745_(id); return v != null ? com.mojang.serialization.DataResult.success(v)
                        : com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + m_123023_().m_135782_() + ": " + id); },
                v -> { ResourceLocation id = m_7981_(v); return id != null ? com.mojang.serialization.DataResult.success(id)
                        : com.mojang.serialization.DataResult.error(() -> "Unknown registry element in " + m_123023_().m_135782_() + ": " + v); });
    }

    /** register(registry, id, value) */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T m_122961_(Registry<? super T> registry, ResourceLocation id, T value) {
        Registry raw = registry;
        raw.register(ResourceKey.m_135785_(raw.m_123023_(), id), value);
        return value;
    }
}
