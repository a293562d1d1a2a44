// Stand-in for Forge's RegistryManager: every registry by key, made on first use (vanilla registries read the same maps).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();

    private final Map<ResourceLocation, ForgeRegistry<?>> registries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) registries.computeIfAbsent(key.m_135782_(),
                id -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
    }

    @SuppressWarnings("unchecked")
    public synchronized <V> ForgeRegistry<V> getRegistry(ResourceLocation name) {
        return (ForgeRegistry<V>) getRegistry(ResourceKey.<V>m_135788_(name));
    }

    /** Every registry made so far, in the order they were first asked for. */
    public synchronized List<ForgeRegistry<?>> registries() { return new ArrayList<>(registries.values()); }
}
