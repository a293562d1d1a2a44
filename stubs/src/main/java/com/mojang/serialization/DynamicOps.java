// Stand-in for DataFixerUpper's DynamicOps: how codecs read and build values of one format (JSON, NBT, ...).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

/**
 * Reads and builds values of one data format.
 */
public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number value);
    T createString(String value);
    T createBoolean(boolean value);
    T createList(Stream<T> values);
    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }
    default T createByte(byte value) { return createNumeric(value); }
    default T createShort(short value) { return createNumeric(value); }

    /**
     * The library leaves convertTo to each format; this default instead tries boolean, number,
     * string, map and then list, and otherwise gives out.empty().
     */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        if (input == null || input.equals(empty())) return out.empty();
        DataResult<Boolean> b = getBooleanValue(input);
        if (b.result().isPresent()) return out.createBoolean(b.result().get());
        DataResult<Number> n = getNumberValue(input);
        if (n.result().isPresent()) return out.createNumeric(n.result().get());
        DataResult<String> s = getStringValue(input);
        if (s.result().isPresent()) return out.createString(s.result().get());
        DataResult<Stream<Pair<T, T>>> m = getMapValues(input);
        if (m.result().isPresent()) {
            return out.createMap(m.result().get().map(p -> Pair.of(convertTo(out, p.getFirst()), convertTo(out, p.getSecond()))));
        }
        DataResult<Stream<T>> l = getStream(input);
        if (l.result().isPresent()) return out.createList(l.result().get().map(e -> convertTo(out, e)));
        return out.empty();
    }
}
