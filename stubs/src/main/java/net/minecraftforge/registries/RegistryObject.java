// Stand-in for Forge's RegistryObject: a handle to a registry entry that is filled during RegisterEvent.
package net.minecraftforge.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    /** The entry once found: a registered entry never changes, so later calls skip the registry. */
    private volatile T value;

    private RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry.getRegistryKey());
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey, String modid) {
        return new RegistryObject<>(name, registryKey);
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceLocation registryName, String modid) {
        return new RegistryObject<>(name, ResourceKey.m_135788_(registryName));
    }

    /**
     * Forge fills its RegistryObject when the registry is updated, but this stub asks
     * RegistryManager.ACTIVE on every call until it finds the entry, and then keeps that entry.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private T lookup() {
        T found = value;
        if (found == null) {
            ForgeRegistry registry = RegistryManager.ACTIVE.getRegistry((ResourceKey) registryKey);
            found = (T) registry.getValue(name);
            value = found;
        }
        return found;
    }

    /** The registered object; throws NullPointerException before its registry event ran. */
    @Override
    public T get() {
        T value = lookup();
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return value;
    }

    public ResourceLocation getId() { return name; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ResourceKey<T> getKey() { return ResourceKey.m_135785_((ResourceKey) registryKey, name); }

    public boolean isPresent() { return lookup() != null; }

    public void ifPresent(Consumer<? super T> consumer) {
        T value = lookup();
        if (value != null) consumer.accept(value);
    }

    public T orElse(T other) {
        T value = lookup();
        return value != null ? value : other;
    }

    /**
     * This stub also requires the same registry key instance, whereas Forge's RegistryObject
     * compares names only.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RegistryObject<?> r && r.name.equals(name) && r.registryKey == registryKey;
    }

    @Override
    public int hashCode() { return name.hashCode(); }

    @Override
    public String toString() { return "RegistryObject[" + name + "]"; }
}
