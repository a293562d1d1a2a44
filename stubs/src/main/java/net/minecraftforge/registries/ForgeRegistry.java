// Stand-in for Forge's ForgeRegistry: Forge's view of a game registry; the entries live in the vanilla registry of the same key (BuiltInRegistries), plus Forge's id aliases.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Registry<V> vanilla;
    private final Map<ResourceLocation, ResourceLocation> aliases = new LinkedHashMap<>();
    /** The key a defaulted registry (Forge's item registry: minecraft:air) answers for a value it does not hold. */
    private ResourceLocation defaultKey;

    public ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
        this.vanilla = BuiltInRegistries.registry(key);
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override
    public ResourceLocation getRegistryName() { return key.m_135782_(); }

    /**
     * A name without a namespace lands in minecraft here, whereas Forge's ForgeRegistry prefixes
     * it with the active mod's id.
     */
    @Override
    public void register(String name, V value) { register(new ResourceLocation(name), value); }

    @Override
    public synchronized void register(ResourceLocation name, V value) {
        if (value == null) throw new IllegalArgumentException("Can't register null under " + name + " in " + getRegistryName());
        V old = vanilla.m_7745_(name);
        if (old == value) return;
        if (old != null) throw new IllegalStateException("Duplicate registration " + name + " in " + getRegistryName());
        vanilla.register(ResourceKey.m_135785_(key, name), value);
    }

    private ResourceLocation resolve(ResourceLocation name) {
        ResourceLocation at = name;
        for (int i = 0; at != null && !vanilla.m_7804_(at) && i < 16; i++) at = aliases.get(at);
        return at;
    }

    /** Makes the old id read as the new one (for ids renamed since a world was saved). */
    public synchronized void addAlias(ResourceLocation from, ResourceLocation to) {
        if (!from.equals(to)) aliases.put(from, to);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation name) {
        ResourceLocation r = resolve(name);
        return r != null && vanilla.m_7804_(r);
    }

    @Override
    public boolean containsValue(V value) { return vanilla.m_7981_(value) != null; }

    @Override
    public boolean isEmpty() { return vanilla.m_13562_() == 0; }

    /**
     * A name that is neither held nor aliased gives null here even when a default key is set,
     * whereas Forge's defaulted registries answer with their default value.
     */
    @Override
    public synchronized V getValue(ResourceLocation name) {
        if (name == null) return null;
        ResourceLocation r = resolve(name);
        return r == null ? null : vanilla.m_7745_(r);
    }

    @Override
    public ResourceLocation getKey(V value) {
        ResourceLocation key = vanilla.m_7981_(value);
        return key == null ? defaultKey : key;
    }

    public void setDefaultKey(ResourceLocation key) { this.defaultKey = key; }

    public V getValue(int id) { return vanilla.m_7942_(id); }

    @Override
    public Collection<V> getValues() { return Collections.unmodifiableList(vanilla.m_123024_().toList()); }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() { return vanilla.m_6579_(); }

    @Override
    public Iterator<V> iterator() { return List.copyOf(getValues()).iterator(); }

    @Override
    public String toString() { return "ForgeRegistry[" + getRegistryName() + "]"; }
}
