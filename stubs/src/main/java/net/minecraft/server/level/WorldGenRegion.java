// Stand-in for Minecraft's WorldGenRegion: a square of chunks around one being generated, read and written through its level.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkPos center;
    private final int radius;

    public WorldGenRegion(ServerLevel level, ChunkPos center, int radius) {
        this.level = level;
        this.center = center;
        this.radius = radius;
    }

    @Override
    public ServerLevel m_6018_() { return level; }

    @Override
    public long m_7328_() { return level.m_7328_(); }

    /** Chunks within the region's radius of its centre. */
    @Override
    public boolean m_7232_(int x, int z) {
        return Math.abs(x - center.f_45578_) <= radius && Math.abs(z - center.f_45579_) <= radius;
    }

    @Override
    public boolean m_180807_(BlockPos pos) {
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) && !m_151570_(pos);
    }

    /**
     * Unlike Minecraft's region, which holds its own chunk list and throws when a chunk outside it
     * is required, this stub ignores the status and fetches the chunk from the level whenever it
     * lies inside the region or create is true.
     */
    @Override
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) {
        return m_7232_(x, z) || create ? level.m_6325_(x, z) : null;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }

    @Override
    public FluidState m_6425_(BlockPos pos) { return level.m_6425_(pos); }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(pos); }

    @Override
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return m_180807_(pos) && level.m_6933_(pos, state, flags & ~1, recursionLeft);
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_180807_(pos) && level.m_7471_(pos, moving); }

    @Override
    public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        return m_180807_(pos) && level.m_7740_(pos, drop, breaker, recursionLeft);
    }

    /**
     * The entity is spawned straight into the level here; Minecraft's region adds it to the chunk
     * being generated instead.
     */
    @Override
    public boolean m_7967_(Entity entity) { return level.m_7967_(entity); }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) { return level.m_6924_(type, x, z); }

    @Override
    public int m_5736_() { return level.m_5736_(); }

    @Override
    public DimensionType m_6042_() { return level.m_6042_(); }

    @Override
    public boolean m_5776_() { return false; }

    @Override
    public RegistryAccess m_9598_() { return level.m_9598_(); }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) { return level.m_204166_(pos); }

    @Override
    public Holder<Biome> m_203495_(int x, int y, int z) { return level.m_203495_(x, y, z); }

    @Override
    public int m_141928_() { return level.m_141928_(); }

    @Override
    public int m_141937_() { return level.m_141937_(); }

    @Override
    public long m_8044_() { return level.m_8044_(); }

    @Override
    public MinecraftServer m_7654_() { return level.m_7654_(); }

    @Override
    public Difficulty m_46791_() { return level.m_46791_(); }

    /**
     * This stub hands out the level's random; Minecraft's region keeps a random of its own for the
     * generation.
     */
    @Override
    public RandomSource m_213780_() { return level.m_213780_(); }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) { level.m_186460_(pos, block, delay); }

    @Override
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) { level.m_186469_(pos, fluid, delay); }

    @Override
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void m_5898_(Player player, int type, BlockPos pos, int data) {
    }

    @Override
    public void m_214171_(GameEvent event, Vec3 pos, GameEvent.Context context) {
    }

    /**
     * Minecraft's region answers this entity query, and the typed one below, with an empty list;
     * this stub asks the level.
     */
    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return level.m_6249_(except, box, filter);
    }

    @Override
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        return level.m_142425_(test, box, filter);
    }

    /**
     * Minecraft's region reports no players; this stub returns the level's players.
     */
    @Override
    public List<? extends Player> m_6907_() { return level.m_6907_(); }
}
