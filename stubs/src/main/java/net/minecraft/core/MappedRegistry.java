// Stand-in for Minecraft's MappedRegistry: a Registry kept in insertion-ordered maps.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MappedRegistry<T> implements Registry<T>, HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // A block's states are numbered as it enters the block registry.
        if (value instanceof Block block) block.m_49965_().m_61056_().forEach(Block.f_49791_::m_122667_);
        Holder.Reference<T> old = byId.get(entryKey.m_135782_());
        // Registering a bound key again swaps the value into the existing holder and number here;
        // Minecraft's registry throws on a duplicate key and on registering after it is frozen.
        if (old != null && old.m_203633_()) {
            T previous = old.m_203334_();
            byValue.remove(previous);
            int idx = byNumber.indexOf(previous);
            if (idx >= 0) byNumber.set(idx, value);
            else byNumber.add(value);
            old.m_247654_(value);
            byValue.put(value, old);
            return old;
        }
        Holder.Reference<T> ref = old != null ? old : new Holder.Reference<>(this, entryKey, null);
        ref.m_247654_(value);
        byId.put(entryKey.m_135782_(), ref);
        byValue.put(value, ref);
        byNumber.add(value);
        return ref;
    }

    /** Removes an entry (used when a host unloads content). */
    public synchronized void remove(ResourceLocation id) {
        Holder.Reference<T> ref = byId.remove(id);
        if (ref != null && ref.m_203633_()) {
            byValue.remove(ref.m_203334_());
            byNumber.remove(ref.m_203334_());
        }
    }

    /** Sets the members of each tag (replacing the old tag contents). */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        for (Holder.Reference<T> ref : byId.values()) ref.tagSet().clear();
        for (Map.Entry<TagKey<T>, List<Holder<T>>> e : newTags.entrySet()) {
            m_203561_(e.getKey()).m_205835_(e.getValue());
            for (Holder<T> h : e.getValue()) {
                // A direct holder in a tag list is skipped here without error; Minecraft's
                // registry throws when a tag holds one.
                if (h instanceof Holder.Reference<T> ref) ref.tagSet().add(e.getKey());
            }
        }
    }

    @Override public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    @Override public ResourceKey<? extends Registry<? extends T>> m_254879_() { return key; }

    @Override public synchronized ResourceLocation m_7981_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.m_205785_().m_135782_();
    }
    @Override public synchronized Optional<ResourceKey<T>> m_7854_(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_);
    }
    @Override public synchronized int m_7447_(T value) { return byNumber.indexOf(value); }
    @Override public synchronized T m_7942_(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null; }
    @Override public synchronized T m_7745_(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref != null && ref.m_203633_() ? ref.m_203334_() : null;
    }
    @Override public T m_6246_(ResourceKey<T> entryKey) { return entryKey == null ? null : m_7745_(entryKey.m_135782_()); }
    @Override public synchronized Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet())); }
    @Override public synchronized Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        for (Holder.Reference<T> ref : byId.values()) if (ref.m_203633_()) out.put(ref.m_205785_(), ref.m_203334_());
        return Collections.unmodifiableSet(out.entrySet());
    }
    @Override public synchronized Set<ResourceKey<T>> m_214010_() {
        return byId.values().stream().map(Holder.Reference::m_205785_).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }
    @Override public synchronized boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    @Override public boolean m_142003_(ResourceKey<T> entryKey) { return m_7804_(entryKey.m_135782_()); }
    @Override public synchronized int m_13562_() { return byId.size(); }

    @Override public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.m_135782_()));
    }
    @Override public synchronized Holder<T> m_263177_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.m_205709_(value);
    }
    @Override public synchronized Stream<Holder.Reference<T>> m_203611_() { return new ArrayList<>(byId.values()).stream(); }
    @Override public synchronized Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    @Override public synchronized HolderSet.Named<T> m_203561_(TagKey<T> tag) { return tags.computeIfAbsent(tag, t -> new HolderSet.Named<>(this, t)); }
    @Override public synchronized Stream<Pair<TagKey<T>, HolderSet.Named<T>>> m_203612_() {
        return new ArrayList<>(tags.entrySet()).stream().map(e -> Pair.of(e.getKey(), e.getValue()));
    }
    @Override public HolderLookup.RegistryLookup<T> m_255303_() { return this; }

    // HolderLookup
    @Override public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> entryKey) { return m_203636_(entryKey); }
    @Override public Optional<HolderSet.Named<T>> m_254901_(TagKey<T> tag) { return Optional.of(m_203561_(tag)); }
    @Override public Stream<Holder.Reference<T>> m_214062_() { return m_203611_(); }
    @Override public synchronized Stream<HolderSet.Named<T>> m_214063_() { return new ArrayList<>(tags.values()).stream(); }

    @Override public synchronized Iterator<T> iterator() { return new ArrayList<>(byNumber).iterator(); }

    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
