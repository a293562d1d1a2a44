// Stand-in for Minecraft's LevelLightEngine: block and sky light kept per section.
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;

public class LevelLightEngine {
    private final LevelHeightAccessor level;
    /**
     * Unlike Minecraft, no light is computed or spread. A layer returns only what setLight stored,
     * and a section never set reads 0 for block light and 15 for sky light. Other cells of a
     * created section read 0.
     */
    private final Layer blockLight = new Layer(0);
    private final Layer skyLight = new Layer(15);

    public LevelLightEngine(LevelHeightAccessor level) { this.level = level; }

    /** Light sections run one below and one above the level's block sections. */
    public int m_164446_() { return level.m_151559_() + 2; }

    public int m_164447_() { return (level.m_141937_() >> 4) - 1; }

    public LayerLightEventListener m_75814_(LightLayer layer) { return layer == LightLayer.SKY ? skyLight : blockLight; }

    public void setLight(LightLayer layer, BlockPos pos, int value) {
        (layer == LightLayer.SKY ? skyLight : blockLight).set(pos, value);
    }

    private static final class Layer implements LayerLightEventListener {
        private final Long2ObjectOpenHashMap<DataLayer> sections = new Long2ObjectOpenHashMap<>();
        private final int unset;

        Layer(int unset) { this.unset = unset; }

        @Nullable
        @Override
        public DataLayer m_8079_(SectionPos section) { return sections.get(section.m_123252_()); }

        @Override
        public int m_7768_(BlockPos pos) {
            DataLayer data = sections.get(SectionPos.m_123209_(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4));
            return data == null ? unset : data.m_62560_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
        }

        void set(BlockPos pos, int value) {
            sections.computeIfAbsent(SectionPos.m_123209_(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4), k -> new DataLayer())
                    .m_62564_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, value);
        }
    }
}
