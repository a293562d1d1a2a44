// Stand-in for Minecraft's LayerLightEventListener: one light layer's stored sections.
package net.minecraft.world.level.lighting;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.DataLayer;

public interface LayerLightEventListener {
    @Nullable
    DataLayer m_8079_(SectionPos section);

    int m_7768_(BlockPos pos);
}
