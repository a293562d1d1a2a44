/*
 * Light-level reads for the stack light code. ownLight() combines an OwnLightField with ambient
 * and sky light, while light() reads the level's own light layers, which the debug output uses.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;

/** Light-level reads for the light update and diagnostics. */
final class StackLightLevels {
    private StackLightLevels() {}

    /**
     * Light at a cell from a computed field, at least the dimension's ambient level, combined with sky light where the
     * dimension has a sky (the abyssal sea excepted).
     */
    static int ownLight(
            ServerLevel level,
            OwnLightField field,
            final BlockPos cell) {
        // Ambient light acts as a floor under the computed block light.
        int block = Math.max(field.at(cell.m_123341_(), cell.m_123342_(), cell.m_123343_()), ambientLevel(level));
        return !level.m_46472_().equals(PackLevels.ABYSSAL_SEA)
                        && level.m_6042_()
                                .f_223549_()
                ? Math.max(block, level.m_45517_(LightLayer.SKY, cell))
                : block;
    }

    /** The dimension's ambient light as a light level from 0 to 15. */
    private static int ambientLevel(
            ServerLevel level) {
        float ambient = level.m_6042_()
                .f_63838_();
        // Zero or negative ambient means no floor.
        if (ambient <= 0) return 0;
        // Maps ambient a to 4a / (1 + 3a) of full light: 0.1 gives about 0.31, which rounds to
        // level 5, and 1.0 gives 15.
        double share = 4 * ambient / (1 + 3 * ambient);
        return (int) Math.min(15, Math.round(share * 15));
    }

    /** The level's block light, combined with sky light where the dimension has a sky (the abyssal sea excepted). */
    static int light(
            ServerLevel level,
            BlockPos pos) {
        int block = level.m_45517_(LightLayer.BLOCK, pos);
        return !level.m_46472_().equals(PackLevels.ABYSSAL_SEA)
                        && level.m_6042_()
                                .f_223549_()
                ? Math.max(block, level.m_45517_(LightLayer.SKY, pos))
                : block;
    }
}
