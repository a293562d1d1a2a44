// Stand-in for Minecraft's RegistryOps: DynamicOps that also give codecs access to registries.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;

import java.util.stream.Stream;

public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final RegistryAccess registries;

    private RegistryOps(DynamicOps<T> delegate, RegistryAccess registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    /** create(ops, registries) */
    public static <T> RegistryOps<T> m_255058_(DynamicOps<T> delegate, RegistryAccess registries) { return new RegistryOps<>(delegate, registries); }
    public static <T> RegistryOps<T> m_206821_(DynamicOps<T> delegate, RegistryAccess registries) { return m_255058_(delegate, registries); }

    /** The registry for a key: from the ops' registries when it is a RegistryOps, else the host's shared one. */
    public static <E> Registry<E> registryFor(DynamicOps<?> ops, ResourceKey<? extends Registry<E>> key) {
        if (ops instanceof RegistryOps<?> r) {
            java.util.Optional<Registry<E>> found = r.registries.m_6632_(key);
            if (found.isPresent()) return found.get();
        }
        return BuiltInRegistries.registry(key);
    }

    /** retrieveGetter(registryKey): a record field that yields the registry's getter instead of reading data. */
    public static <E, O> RecordCodecBuilder<O, HolderGetter<E>> m_255175_(ResourceKey<? extends Registry<? extends E>> key) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        ResourceKey<? extends Registry<E>> k = (ResourceKey) key;
        // When the ops are not RegistryOps or lack the registry, this stub falls back to the
        // host's shared registry and succeeds; Minecraft's retrieveGetter gives an error result in
        // those cases.
        return RecordCodecBuilder.fromOps(ops -> DataResult.success((HolderGetter<E>) registryFor(ops, k).m_255303_()));
    }

    public T empty() { return delegate.empty(); }
    public T createNumeric(Number value) { return delegate.createNumeric(value); }
    public T createString(String value) { return delegate.createString(value); }
    public T createBoolean(boolean value) { return delegate.createBoolean(value); }
    public T createList(Stream<T> values) { return delegate.createList(values); }
    public T createMap(Stream<Pair<T, T>> entries) { return delegate.createMap(entries); }
    public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
    public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }
}
