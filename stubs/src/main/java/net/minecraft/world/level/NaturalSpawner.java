// Stand-in for Minecraft's NaturalSpawner: whether a mob may spawn at a spot, and the per-tick spawn counts.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.state.BlockState;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** A spot is fine when the mob's body has room and, on the ground, there is something to stand on. */
    public static boolean m_47051_(SpawnPlacements.Type placement, LevelReader level, BlockPos pos, EntityType<?> type) {
        BlockState at = level.m_8055_(pos);
        BlockState above = level.m_8055_(pos.m_7494_());
        if (placement == SpawnPlacements.Type.IN_WATER) {
            return !at.m_60819_().m_76178_() && !above.m_60796_(level, pos.m_7494_());
        }
        if (placement == SpawnPlacements.Type.ON_GROUND) {
            BlockState below = level.m_8055_(pos.m_7495_());
            return below.m_280296_() && !at.m_60796_(level, pos) && at.m_60819_().m_76178_()
                    && !above.m_60796_(level, pos.m_7494_());
        }
        return true;
    }

    /** The counts of mobs by category that one spawn round starts from. */
    public static class SpawnState {
        private final int spawnableChunkCount;
        private final it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap<net.minecraft.world.entity.MobCategory> mobCounts =
                new it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap<>();

        public SpawnState(int spawnableChunkCount) {
            this.spawnableChunkCount = spawnableChunkCount;
        }

        /** Mobs counted by category in this round. */
        public it.unimi.dsi.fastutil.objects.Object2IntMap<net.minecraft.world.entity.MobCategory> m_47148_() {
            return mobCounts;
        }

        public int m_47126_() {
            return spawnableChunkCount;
        }
    }
}
