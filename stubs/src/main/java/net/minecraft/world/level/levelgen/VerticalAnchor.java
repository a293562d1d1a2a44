// Stand-in for Minecraft's VerticalAnchor: a y level given absolutely or from the bottom or top of the world.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;

public record VerticalAnchor(String kind, int value) {
    public static final Codec<VerticalAnchor> f_158914_ = Codec.unboundedMap(Codec.STRING, Codec.INT).comapFlatMap(map -> {
        if (map.size() != 1) return DataResult.error(() -> "Expected exactly one of absolute, above_bottom, below_top");
        Map.Entry<String, Integer> e = map.entrySet().iterator().next();
        return switch (e.getKey()) {
            case "absolute", "above_bottom", "below_top" -> DataResult.success(new VerticalAnchor(e.getKey(), e.getValue()));
            default -> DataResult.error(() -> "Unknown anchor " + e.getKey());
        };
    }, a -> Map.of(a.kind, a.value));

    public int m_142322_(WorldGenerationContext context) {
        return switch (kind) {
            case "above_bottom" -> context.m_142201_() + value;
            case "below_top" -> context.m_142201_() + context.m_142208_() - 1 - value;
            default -> value;
        };
    }
}
