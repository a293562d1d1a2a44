// Stand-in for Minecraft's LevelRenderer: draws the level, which does nothing here; sections marked dirty are recorded.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    private final Minecraft minecraft;
    /** Section positions (packed) marked for rebuilding and not yet rebuilt. */
    public final Set<Long> dirtySections = new HashSet<>();
    /** Sections whose meshes are built. */
    public final Set<Long> compiledSections = new HashSet<>();
    private ChunkRenderDispatcher chunkRenderDispatcher;
    private RenderTarget entityTarget;

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        // Uses the two light layers alone; Minecraft also lifts block light to the block state's
        // own emission and gives full bright for emissive states.
        return LightTexture.m_109885_(level.m_45517_(LightLayer.BLOCK, pos), level.m_45517_(LightLayer.SKY, pos));
    }

    /**
     * Writes no vertices; Minecraft adds the box's faces to the consumer.
     */
    public static void m_269208_(PoseStack pose, VertexConsumer consumer, double x1, double y1, double z1,
                                 double x2, double y2, double z2, float r, float g, float b, float a) {}

    public void m_109770_(int x, int y, int z) { dirtySections.add(SectionPos.m_123209_(x, y, z)); }

    public void m_109494_(int x1, int y1, int z1, int x2, int y2, int z2) {
        for (int z = z1 - 1; z <= z2 + 1; z++)
            for (int x = x1 - 1; x <= x2 + 1; x++)
                for (int y = y1 - 1; y <= y2 + 1; y++)
                    m_109770_(SectionPos.m_123171_(x), SectionPos.m_123171_(y), SectionPos.m_123171_(z));
    }

    public boolean m_202430_(BlockPos pos) {
        return compiledSections.contains(SectionPos.m_123209_(SectionPos.m_123171_(pos.m_123341_()),
                SectionPos.m_123171_(pos.m_123342_()), SectionPos.m_123171_(pos.m_123343_())));
    }

    public void m_109818_() {
        dirtySections.addAll(compiledSections);
        compiledSections.clear();
    }

    public ChunkRenderDispatcher m_173015_() { return chunkRenderDispatcher; }
    public void setChunkRenderDispatcher(ChunkRenderDispatcher dispatcher) { this.chunkRenderDispatcher = dispatcher; }
    public RenderTarget m_109827_() { return entityTarget; }
}
