// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as named fields of a map/object.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Decodes from and encodes into a plain Map keyed by field name, where DataFixerUpper's MapCodec
 * works through MapLike and RecordBuilder.
 */
public abstract class MapCodec<A> {
    /** Reads the value from the fields of a map (field name to encoded value). */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields);

    /** Writes the value's fields into out. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    public MapCodecCodec<A> codec() { return new MapCodecCodec<>(this); }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    /**
     * Returns this as it is, while in DataFixerUpper this marks the codec's lifecycle as stable;
     * this stub keeps no lifecycle.
     */
    public MapCodec<A> stable() { return this; }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<S>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> fields) {
                return self.decode(ops, fields).flatMap(a -> (DataResult<S>) to.apply(a));
            }
            @SuppressWarnings("unchecked")
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, out));
            }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<A>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + fields.keySet());
                return codec.parse(ops, value).mapError(e -> name + ": " + e);
            }
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return codec.encodeStart(ops, input).map(v -> { out.put(name, v); return out; });
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<Optional<A>>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null || value.equals(ops.empty())) return DataResult.success(Optional.empty());
                DataResult<A> r = codec.parse(ops, value);
                return r.result().isPresent() ? DataResult.success(r.result()) : r.map(Optional::of).mapError(e -> name + ": " + e);
            }
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input == null || input.isEmpty()) return DataResult.success(out);
                return codec.encodeStart(ops, input.get()).map(v -> { out.put(name, v); return out; });
            }
        };
    }

    /** A codec that reads/writes the map codec's fields as one object. */
    public static final class MapCodecCodec<A> implements Codec<A> {
        private final MapCodec<A> codec;

        public MapCodecCodec(MapCodec<A> codec) { this.codec = codec; }

        public MapCodec<A> codec() { return codec; }

        public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(stream -> {
                Map<String, T> fields = new LinkedHashMap<>();
                for (Pair<T, T> e : stream.collect(Collectors.toList())) {
                    ops.getStringValue(e.getFirst()).result().ifPresent(k -> fields.put(k, e.getSecond()));
                }
                return codec.decode(ops, fields).map(a -> Pair.of(a, input));
            });
        }

        /**
         * The prefix argument is ignored and a new map is built, whereas DataFixerUpper's version
         * merges the encoded fields into prefix.
         */
        public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
            return codec.encode(input, ops, new LinkedHashMap<>()).map(fields ->
                    ops.createMap(fields.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()))));
        }
    }
}
