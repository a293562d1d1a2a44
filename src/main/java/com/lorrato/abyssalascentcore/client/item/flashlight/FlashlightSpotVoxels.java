/*
 * Builds GPU textures for each floodlight beam the first time it is asked for, and keeps them in
 * an identity-keyed cache. upload fills a zeroed buffer with two bytes per cell, marked from the
 * beam's passed and surface positions relative to its box. It sends that buffer as an RG8 texture
 * with the z slices stacked vertically and adds the lens depth as an R32F texture. Creating a
 * texture leaves it bound, and the unpack alignment is set to 1 for each upload and then put back
 * to 4. forgetOld must be called for the textures of beams no longer listed to be deleted; until
 * then the cache keeps them.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import com.lorrato.abyssalascentcore.client.entity.submarine.FloodlightModel;
import com.lorrato.abyssalascentcore.client.entity.submarine.LensDepth;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.longs.LongIterator;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Uploads the cells of each floodlight beam as a texture for the spot
 * shader, {@code sizeX} wide and {@code sizeY * sizeZ} tall, together with
 * the beam's lens depth as a second texture, and caches both per beam.
 */
public final class FlashlightSpotVoxels {
    /**
     * Channel set for cells a beam passed through, and their neighbours.
     */
    private static final int REACHED = 0;

    /**
     * Channel set for cells on the water's surface.
     */
    private static final int WATER_TOP = 1;

    /**
     * Bytes per cell.
     */
    private static final int CHANNELS = 2;

    private static final Map<FloodlightModel.Beam, FlashlightSpot.Voxels> VOXELS
            = new IdentityHashMap<>();

    private FlashlightSpotVoxels() {}

    /**
     * Keyed by identity, so an equal but distinct Beam gets its own upload; a beam is uploaded
     * once and then served from the cache until forgetOld drops it.
     */
    static FlashlightSpot.Voxels voxelsOf(FloodlightModel.Beam beam) {
        return VOXELS.computeIfAbsent(beam, FlashlightSpotVoxels::upload);
    }

    private static FlashlightSpot.Voxels upload(FloodlightModel.Beam beam) {
        BoundingBox box = beam.box();
        int sizeX = box.m_71056_();
        int sizeY = box.m_71057_();
        int sizeZ = box.m_71058_();
        // Two bytes a cell: channel 0 REACHED, channel 1 WATER_TOP,
        // 255 when set.
        ByteBuffer cells = MemoryUtil.memCalloc(
                sizeX * sizeY * sizeZ * CHANNELS);
        try {
            LongIterator each = beam.passed().iterator();
            while (each.hasNext()) {
                long block = each.nextLong();
                // Positions are made relative to the box's minimum corner; any that fall outside
                // the box are dropped by mark.
                int x = BlockPos.m_121983_(block) - box.m_162395_();
                int y = BlockPos.m_122008_(block) - box.m_162396_();
                int z = BlockPos.m_122015_(block) - box.m_162398_();
                mark(cells, sizeX, sizeY, sizeZ, x, y, z, REACHED);
                // One cell of slack per axis: the six neighbours count too.
                mark(cells, sizeX, sizeY, sizeZ, x - 1, y, z, REACHED);
                mark(cells, sizeX, sizeY, sizeZ, x + 1, y, z, REACHED);
                mark(cells, sizeX, sizeY, sizeZ, x, y - 1, z, REACHED);
                mark(cells, sizeX, sizeY, sizeZ, x, y + 1, z, REACHED);
                mark(cells, sizeX, sizeY, sizeZ, x, y, z - 1, REACHED);
                mark(cells, sizeX, sizeY, sizeZ, x, y, z + 1, REACHED);
            }
            // The water's surface cells the beam met.
            LongIterator tops = beam.surface().iterator();
            while (tops.hasNext()) {
                long block = tops.nextLong();
                int x = BlockPos.m_121983_(block) - box.m_162395_();
                int y = BlockPos.m_122008_(block) - box.m_162396_();
                int z = BlockPos.m_122015_(block) - box.m_162398_();
                mark(cells, sizeX, sizeY, sizeZ, x, y, z, WATER_TOP);
            }
            // newTexture leaves the new texture bound, so the glTexImage2D below writes into it.
            int texture = newTexture();
            unpackTight();
            // Width sizeX, height sizeY*sizeZ, so each z value takes a band of sizeY rows; e.g.
            // sizes 4, 3, 2 give a 4x6 texture, and cell (1, 2, 1) lands in row 2+1*3 = 5, column
            // 1.
            GL11.glTexImage2D(
                    GL11.GL_TEXTURE_2D, 0, GL30.GL_RG8,
                    sizeX, sizeY * sizeZ, 0,
                    GL30.GL_RG, GL11.GL_UNSIGNED_BYTE, cells);
            GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
            // uploadDepth runs while cells is still allocated, and finally frees cells on every
            // path, including when something here throws.
            return new FlashlightSpot.Voxels(
                    texture, sizeX, sizeY, sizeZ,
                    uploadDepth(beam.depth()));
        } finally {
            MemoryUtil.memFree(cells);
        }
    }

    /**
     * Uploads the lens depth's distances as a square, single-channel float
     * texture.
     */
    private static int uploadDepth(LensDepth depth) {
        // distances must hold at least size*size floats, because the texture is size by size.
        FloatBuffer distances = MemoryUtil.memAllocFloat(depth.distances().length);
        try {
            // flip sets the limit to the count written and the position to 0, so exactly those
            // floats are passed to GL.
            distances.put(depth.distances()).flip();
            int texture = newTexture();
            unpackTight();
            GL11.glTexImage2D(
                    GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F,
                    depth.size(), depth.size(), 0,
                    GL11.GL_RED, GL11.GL_FLOAT, distances);
            GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
            return texture;
        } finally {
            MemoryUtil.memFree(distances);
        }
    }

    private static int newTexture() {
        int texture = GlStateManager._genTexture();
        RenderSystem.bindTexture(texture);
        GlStateManager._texParameter(
                GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                GL11.GL_NEAREST);
        GlStateManager._texParameter(
                GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
                GL11.GL_NEAREST);
        GlStateManager._texParameter(
                GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
                GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(
                GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
                GL12.GL_CLAMP_TO_EDGE);
        return texture;
    }

    private static void unpackTight() {
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        // Alignment 1 is needed because RG8 rows are sizeX*2 bytes; e.g. with sizeX 3 a row is 6
        // bytes, and alignment 4 would make GL expect 8.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 1);
    }

    private static void mark(
            ByteBuffer cells, int sizeX, int sizeY, int sizeZ,
            int x, int y, int z, int channel) {
        // Out-of-box coordinates are ignored instead of spilling into a neighbouring row or slice,
        // so a neighbour past the box edge is simply not marked.
        if (x < 0 || y < 0 || z < 0
                || x >= sizeX || y >= sizeY || z >= sizeZ) {
            return;
        }
        // Index (x + (y + z*sizeY)*sizeX)*2 + channel; e.g. with sizes 4, 3, 2 cell (1, 2, 1) is
        // (1+5*4)*2 = 42 for REACHED and 43 for WATER_TOP. The byte -1 reads as 255 in the
        // texture.
        cells.put((x + (y + z * sizeY) * sizeX) * CHANNELS + channel,
                (byte) -1);
    }

    /**
     * Drops the cached textures of beams no longer among
     * {@link FloodlightModel#beams}, deleting them on the GPU.
     */
    static void forgetOld() {
        // An identity set matches the cache's identity keys, so a beam counts as live only if that
        // same instance is still listed.
        Set<FloodlightModel.Beam> live = Collections.newSetFromMap(
                new IdentityHashMap<>());
        live.addAll(FloodlightModel.beams());
        // Each dropped beam has both of its textures deleted before its cache entry is removed.
        VOXELS.entrySet().removeIf(e -> {
            if (live.contains(e.getKey())) return false;
            GlStateManager._deleteTexture(e.getValue().texture());
            GlStateManager._deleteTexture(e.getValue().depth());
            return true;
        });
    }
}
