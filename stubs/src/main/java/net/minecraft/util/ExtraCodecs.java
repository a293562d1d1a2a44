// Stand-in for Minecraft's ExtraCodecs: extra checked codecs (positive ints, non-empty lists).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

public final class ExtraCodecs {
    private ExtraCodecs() {}

    public static final Codec<Integer> f_144628_ = Codec.INT.flatXmap(
            v -> v >= 0 ? DataResult.success(v) : DataResult.error(() -> "Value must be non-negative: " + v),
            v -> v >= 0 ? DataResult.success(v) : DataResult.error(() -> "Value must be non-negative: " + v));
    public static final Codec<Integer> f_144629_ = Codec.INT.flatXmap(
            v -> v > 0 ? DataResult.success(v) : DataResult.error(() -> "Value must be positive: " + v),
            v -> v > 0 ? DataResult.success(v) : DataResult.error(() -> "Value must be positive: " + v));

    /** nonEmptyList */
    public static <T> Codec<List<T>> m_144637_(Codec<List<T>> codec) {
        return codec.flatXmap(ExtraCodecs::nonEmpty, ExtraCodecs::nonEmpty);
    }

    private static <T> DataResult<List<T>> nonEmpty(List<T> list) {
        return list.isEmpty() ? DataResult.error(() -> "List must have contents") : DataResult.success(list);
    }
}
