// Stand-in for Minecraft's LevelAccessor: read and write access to a level (blocks, entities, ticks, sounds, events).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;

public interface LevelAccessor extends LevelReader, EntityGetter {
    boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return m_6933_(pos, state, flags, 512);
    }

    boolean m_7471_(BlockPos pos, boolean moving);

    boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursionLeft);

    default boolean m_46961_(BlockPos pos, boolean drop) {
        return m_7740_(pos, drop, null, 512);
    }

    default boolean m_7967_(Entity entity) {
        return false;
    }

    /** No living entity stands where the state's collision shape would be at the position. */
    default boolean m_45752_(BlockState state, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        for (net.minecraft.world.phys.AABB part : state.m_60742_(this, pos, context).m_83299_()) {
            net.minecraft.world.phys.AABB placed = part.m_82338_(pos);
            // Only living entities that are not removed count here; the game counts every entity
            // that blocks building, so a boat or minecart also obstructs placement there.
            if (!m_6249_(null, placed, e -> e instanceof net.minecraft.world.entity.LivingEntity && !e.m_213877_()).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    long m_8044_();

    MinecraftServer m_7654_();

    Difficulty m_46791_();

    default DifficultyInstance m_6436_(BlockPos pos) {
        // Inhabited time and moon brightness are always zero here; the game takes them from the
        // chunk and the moon when the chunk is loaded.
        return new DifficultyInstance(m_46791_(), m_8044_(), 0L, 0.0F);
    }

    RandomSource m_213780_();

    void m_186460_(BlockPos pos, Block block, int delay);

    void m_186469_(BlockPos pos, Fluid fluid, int delay);

    void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);

    void m_5898_(Player player, int type, BlockPos pos, int data);

    default void m_46796_(int type, BlockPos pos, int data) {
        m_5898_(null, type, pos, data);
    }

    void m_214171_(GameEvent event, Vec3 pos, GameEvent.Context context);

    default void m_220400_(Entity source, GameEvent event, Vec3 pos) {
        m_214171_(event, pos, GameEvent.Context.m_223717_(source));
    }

    default void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context context) {
        m_214171_(event, Vec3.m_82512_(pos), context);
    }
}
