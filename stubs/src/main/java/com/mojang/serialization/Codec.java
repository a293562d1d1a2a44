// Stand-in for DataFixerUpper's Codec: decodes a value from, and encodes it to, any DynamicOps format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Decodes from and encodes to any DynamicOps format as in DataFixerUpper, but several codecs here
 * build their output from scratch instead of merging it into the prefix they are given.
 */
public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.ofNullable(a));
    }

    default Codec<List<A>> listOf() { return list(this); }

    /**
     * Returns this codec unchanged, whereas the library version attaches a stable lifecycle to its
     * results.
     */
    default Codec<A> stable() { return this; }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }
        };
    }

    // ---- primitives ----

    Codec<Boolean> BOOL = primitive("boolean", DynamicOps::getBooleanValue, DynamicOps::createBoolean, b -> b);
    Codec<Integer> INT = primitive("int", DynamicOps::getNumberValue, DynamicOps::createInt, Number::intValue);
    Codec<Long> LONG = primitive("long", DynamicOps::getNumberValue, DynamicOps::createLong, Number::longValue);
    Codec<Float> FLOAT = primitive("float", DynamicOps::getNumberValue, DynamicOps::createFloat, Number::floatValue);
    Codec<Double> DOUBLE = primitive("double", DynamicOps::getNumberValue, DynamicOps::createDouble, Number::doubleValue);
    Codec<Short> SHORT = primitive("short", DynamicOps::getNumberValue, DynamicOps::createShort, Number::shortValue);
    Codec<Byte> BYTE = primitive("byte", DynamicOps::getNumberValue, DynamicOps::createByte, Number::byteValue);
    Codec<String> STRING = primitive("string", DynamicOps::getStringValue, DynamicOps::createString, s -> s);

    private static <R, A> Codec<A> primitive(String name, Reader0<R> reader, Writer0<A> writer, Function<R, A> convert) {
        return new Codec<A>() {
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return reader.read(ops, input).map(r -> Pair.of(convert.apply(r), ops.empty()));
            }
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored and the value is written alone, whereas the library's
                // primitive codecs merge into the prefix and fail when it is not empty.
                return DataResult.success(writer.write(ops, input));
            }
            @Override public String toString() { return name; }
        };
    }

    /** Internal reader shape usable with method references on DynamicOps. */
    interface Reader0<R> { <T> DataResult<R> read(DynamicOps<T> ops, T input); }
    interface Writer0<A> { <T> T write(DynamicOps<T> ops, A value); }

    static Codec<Integer> intRange(int min, int max) {
        return INT.flatXmap(checkRange(min, max), checkRange(min, max));
    }
    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.flatXmap(checkRange(min, max), checkRange(min, max));
    }
    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.flatXmap(checkRange(min, max), checkRange(min, max));
    }

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return v -> v.compareTo(min) >= 0 && v.compareTo(max) <= 0
                ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v);
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<List<A>>() {
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    StringJoiner errors = new StringJoiner("; ");
                    for (T each : stream.collect(Collectors.toList())) {
                        DataResult<A> r = element.parse(ops, each);
                        r.result().ifPresent(out::add);
                        r.error().ifPresent(e -> errors.add(e.message()));
                    }
                    List<A> read = List.copyOf(out);
                    // The remainder is always ops.empty(), whereas the library's list codec
                    // returns the elements that failed to decode as the remainder.
                    return errors.length() == 0 ? DataResult.success(Pair.of(read, ops.empty()))
                            : DataResult.error(errors::toString, Pair.of(read, ops.empty()));
                });
            }
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.result().isEmpty()) return DataResult.error(() -> r.error().get().message());
                    out.add(r.result().get());
                }
                // Builds a fresh list and ignores prefix, whereas the library's list codec appends
                // to the prefix.
                return DataResult.success(ops.createList(out.stream()));
            }
            @Override public String toString() { return "List[" + element + "]"; }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new Codec<Map<K, V>>() {
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    StringJoiner errors = new StringJoiner("; ");
                    for (Pair<T, T> entry : stream.collect(Collectors.toList())) {
                        DataResult<K> k = keys.parse(ops, entry.getFirst());
                        DataResult<V> v = values.parse(ops, entry.getSecond());
                        if (k.result().isPresent() && v.result().isPresent()) {
                            out.put(k.result().get(), v.result().get());
                        } else {
                            k.error().ifPresent(e -> errors.add(e.message()));
                            v.error().ifPresent(e -> errors.add(e.message()));
                        }
                    }
                    Map<K, V> read = java.util.Collections.unmodifiableMap(out);
                    return errors.length() == 0 ? DataResult.success(Pair.of(read, ops.empty()))
                            : DataResult.error(errors::toString, Pair.of(read, ops.empty()));
                });
            }
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                List<Pair<T, T>> out = new ArrayList<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> k = keys.encodeStart(ops, e.getKey());
                    DataResult<T> v = values.encodeStart(ops, e.getValue());
                    if (k.result().isEmpty()) return DataResult.error(() -> k.error().get().message());
                    if (v.result().isEmpty()) return DataResult.error(() -> v.error().get().message());
                    out.add(Pair.of(k.result().get(), v.result().get()));
                }
                // Builds a fresh map and ignores prefix, whereas the library merges the entries
                // into the prefix.
                return DataResult.success(ops.createMap(out.stream()));
            }
        };
    }

    /**
     * Accepts any input and returns it whole as the remainder, and encodes to the prefix
     * untouched; the library's unit codec is a map codec, so it fails on input that is not a map.
     */
    static <A> Codec<A> unit(java.util.function.Supplier<A> value) {
        return new Codec<A>() {
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return DataResult.success(Pair.of(value.get(), input)); }
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return DataResult.success(prefix); }
        };
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<Either<F, S>>() {
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> a = first.decode(ops, input);
                if (a.result().isPresent()) return a.map(p -> Pair.of(Either.<F, S>left(p.getFirst()), p.getSecond()));
                DataResult<Pair<S, T>> b = second.decode(ops, input);
                if (b.result().isPresent()) return b.map(p -> Pair.of(Either.<F, S>right(p.getFirst()), p.getSecond()));
                return DataResult.error(() -> "Failed to parse either. First: " + a.error().get().message()
                        + "; Second: " + b.error().get().message());
            }
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }
        };
    }
}
