// Stand-in for Minecraft's PoiManager: points of interest in a level (the mod only targets it with mixins).
package net.minecraft.world.entity.ai.village.poi;

public class PoiManager {
    private final java.util.Set<net.minecraft.core.SectionPos> villageSections = new java.util.HashSet<>();

    /** Sections from the given one to the nearest village section, capped at 6. */
    public int m_27098_(net.minecraft.core.SectionPos pos) {
        int best = 6;
        for (net.minecraft.core.SectionPos v : villageSections) {
            int d = Math.max(Math.abs(v.m_123341_() - pos.m_123341_()), Math.max(Math.abs(v.m_123342_() - pos.m_123342_()), Math.abs(v.m_123343_() - pos.m_123343_())));
            best = Math.min(best, d);
        }
        return best;
    }
}
