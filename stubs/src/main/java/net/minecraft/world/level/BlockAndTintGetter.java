// Stand-in for Minecraft's BlockAndTintGetter: a block getter that also answers light levels.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** Sky light: full where nothing opaque lies above; block light: the brightest source within reach. */
    default int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return m_45527_(pos) ? 15 : 0;
        int best = m_8055_(pos).m_60791_();
        // Unlike the game's light engine, light here passes through all blocks and sky light never
        // spreads under cover, so a spot beside an overhang reads 0.
        for (int dx = -14; dx <= 14 && best < 15; dx++) {
            for (int dy = -14; dy <= 14; dy++) {
                int left = 14 - Math.abs(dx) - Math.abs(dy);
                if (left < 0) continue;
                for (int dz = -left; dz <= left; dz++) {
                    int dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (dist == 0) continue;
                    int emitted = m_8055_(pos.m_7918_(dx, dy, dz)).m_60791_() - dist;
                    if (emitted > best) best = emitted;
                }
            }
        }
        return best;
    }

    default int m_45524_(BlockPos pos, int skyDarken) {
        return Math.max(m_45517_(LightLayer.SKY, pos) - skyDarken, m_45517_(LightLayer.BLOCK, pos));
    }

    default boolean m_45527_(BlockPos pos) {
        for (int y = pos.m_123342_() + 1; y < m_151558_(); y++) {
            if (m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60815_()) return false;
        }
        return true;
    }
}
