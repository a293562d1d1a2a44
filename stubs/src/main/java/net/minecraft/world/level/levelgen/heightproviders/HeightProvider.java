// Stand-in for Minecraft's HeightProvider: a y level drawn for a structure or feature (a fixed anchor here).
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.Codec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public abstract class HeightProvider {
    /**
     * Only bare anchors decode here; Minecraft's codec also decodes typed providers such as
     * uniform.
     */
    public static final Codec<HeightProvider> f_161970_ = VerticalAnchor.f_158914_.xmap(ConstantHeight::new, h -> ((ConstantHeight) h).anchor);

    public abstract int m_213859_(RandomSource random, WorldGenerationContext context);

    public static final class ConstantHeight extends HeightProvider {
        final VerticalAnchor anchor;

        public ConstantHeight(VerticalAnchor anchor) { this.anchor = anchor; }

        @Override public int m_213859_(RandomSource random, WorldGenerationContext context) { return anchor.m_142322_(context); }
    }
}
