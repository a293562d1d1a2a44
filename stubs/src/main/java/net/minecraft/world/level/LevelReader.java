// Stand-in for Minecraft's LevelReader: read access to a level's chunks, heights, biomes and collisions.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockAndTintGetter, BiomeManager.NoiseBiomeSource {
    ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create);

    boolean m_7232_(int x, int z);

    int m_6924_(Heightmap.Types type, int x, int z);

    int m_5736_();

    DimensionType m_6042_();

    boolean m_5776_();

    RegistryAccess m_9598_();

    Holder<Biome> m_204166_(BlockPos pos);

    default <T> net.minecraft.core.HolderLookup<T> m_246945_(
            net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
        return m_9598_().m_255025_(key);
    }

    default ChunkAccess m_46865_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    default ChunkAccess m_6325_(int x, int z) {
        return m_6522_(x, z, ChunkStatus.f_62326_, true);
    }

    default ChunkAccess m_46819_(int x, int z, ChunkStatus status) {
        return m_6522_(x, z, status, true);
    }

    default boolean m_46749_(BlockPos pos) {
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    default boolean m_46805_(BlockPos pos) {
        return m_46749_(pos);
    }

    default boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** No block's collision boxes overlap the box. */
    default boolean m_45772_(AABB box) {
        // Only blocks are checked; with no entity, the game's check also fails on entities that
        // can be collided with, such as boats or shulkers.
        int x0 = (int) Math.floor(box.f_82288_) - 1, x1 = (int) Math.floor(box.f_82291_) + 1;
        int y0 = (int) Math.floor(box.f_82289_) - 1, y1 = (int) Math.floor(box.f_82292_) + 1;
        int z0 = (int) Math.floor(box.f_82290_) - 1, z1 = (int) Math.floor(box.f_82293_) + 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : m_8055_(pos).m_60812_(this, pos).m_83299_()) {
                        if (part.m_82338_(pos).m_82381_(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    default boolean m_45756_(Entity entity, AABB box) {
        // The entity argument is ignored here, unlike the game, which uses the entity's collision
        // context and also checks entities and the world border.
        return m_45772_(box);
    }

    default boolean m_45786_(Entity entity) {
        return m_45756_(entity, entity.m_20191_());
    }
}
