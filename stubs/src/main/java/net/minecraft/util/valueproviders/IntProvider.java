// Stand-in for Minecraft's IntProvider: an int chosen per use (constant or uniform range).
package net.minecraft.util.valueproviders;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.util.RandomSource;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public abstract class IntProvider {
    /** A plain int (constant), or {"type": "constant"|"uniform", ...} with value or min_inclusive/max_inclusive. */
    public static final Codec<IntProvider> f_146531_ = new Codec<IntProvider>() {
        public <T> DataResult<Pair<IntProvider, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Number> plain = ops.getNumberValue(input);
            if (plain.result().isPresent()) return DataResult.success(Pair.of(ConstantInt.m_146483_(plain.result().get().intValue()), input));
            return ops.getMapValues(input).flatMap(entries -> {
                Map<String, T> fields = new HashMap<>();
                entries.forEach(e -> ops.getStringValue(e.getFirst()).result().ifPresent(k -> fields.put(k, e.getSecond())));
                String type = fields.containsKey("type") ? ops.getStringValue(fields.get("type")).result().orElse("") : "";
                if (type.startsWith("minecraft:")) type = type.substring("minecraft:".length());
                if (fields.containsKey("value") && !type.equals("constant")) {
                    DataResult<Stream<Pair<T, T>>> inner = ops.getMapValues(fields.get("value"));
                    inner.result().ifPresent(s2 -> s2.forEach(e -> ops.getStringValue(e.getFirst()).result().ifPresent(k -> fields.put(k, e.getSecond()))));
                }
                Integer value = number(ops, fields.get("value")), min = number(ops, fields.get("min_inclusive")), max = number(ops, fields.get("max_inclusive"));
                if (type.equals("constant") && value != null) return DataResult.success(Pair.of((IntProvider) ConstantInt.m_146483_(value), input));
                if (type.equals("uniform") && min != null && max != null) {
                    if (min > max) return DataResult.error(() -> "Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
                    return DataResult.success(Pair.of((IntProvider) UniformInt.m_146622_(min, max), input));
                }
                // Only constant and uniform decode here; Minecraft's IntProvider codec also reads
                // its other registered types, such as clamped, biased_to_bottom and weighted_list.
                String kind = type;
                return DataResult.error(() -> "Unsupported int provider: " + kind);
            });
        }

        private <T> Integer number(DynamicOps<T> ops, T value) {
            return value == null ? null : ops.getNumberValue(value).result().map(Number::intValue).orElse(null);
        }

        public <T> DataResult<T> encode(IntProvider input, DynamicOps<T> ops, T prefix) {
            // The prefix argument is dropped; Minecraft's codec merges its output into the given
            // prefix, which makes a difference only when that prefix is not empty.
            if (input instanceof ConstantInt c) return DataResult.success(ops.createInt(c.m_146482_()));
            return DataResult.success(ops.createMap(Stream.of(
                    Pair.of(ops.createString("type"), ops.createString("minecraft:uniform")),
                    Pair.of(ops.createString("min_inclusive"), ops.createInt(input.m_142739_())),
                    Pair.of(ops.createString("max_inclusive"), ops.createInt(input.m_142737_())))));
        }
    };

    /** codec(min, max): providers whose range lies in [min, max] */
    public static Codec<IntProvider> m_146545_(int min, int max) {
        return f_146531_.flatXmap(p -> check(p, min, max), p -> check(p, min, max));
    }

    private static DataResult<IntProvider> check(IntProvider p, int min, int max) {
        if (p.m_142739_() < min) return DataResult.error(() -> "Value provider too low: " + min + " [" + p.m_142739_() + "-" + p.m_142737_() + "]");
        if (p.m_142737_() > max) return DataResult.error(() -> "Value provider too high: " + max + " [" + p.m_142739_() + "-" + p.m_142737_() + "]");
        return DataResult.success(p);
    }

    /** sample */
    public abstract int m_214085_(RandomSource random);
    /** getMinValue */
    public abstract int m_142739_();
    /** getMaxValue */
    public abstract int m_142737_();
}
