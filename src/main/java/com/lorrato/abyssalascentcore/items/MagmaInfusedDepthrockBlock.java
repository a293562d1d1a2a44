/*
 * A stone block that takes its sound from the Undergarden depthrock when that block is registered,
 * and during its display ticks sometimes plays a drip when a player is near. Both the sound cache
 * and the drip timer are static, so every instance in every level shares them.
 */
package com.lorrato.abyssalascentcore.items;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Depthrock run through with magma. It borrows the Undergarden depthrock's sound
 * and now and then plays a drip when a player is close by.
 */
public class MagmaInfusedDepthrockBlock extends Block {
    private static final ResourceLocation DEPTHROCK = new ResourceLocation("undergarden", "depthrock");

    /**
     * Radius in blocks around the block centre within which a player must be for the drip to play.
     */
    private static final double HEARD_WITHIN = 15.0;
    /**
     * A call passes the first check with a chance of 1 in 4000.
     */
    private static final int ONE_IN = 4000;
    private static final int LEAST_GAP = 25; // ticks

    /**
     * Game time before which further drips are held back; shared by all instances.
     */
    private static long nextDrip;
    private static SoundType depthrockSound;

    public MagmaInfusedDepthrockBlock(Properties properties) {
        super(properties);
    }

    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        // The sound is looked up once and cached for the life of the process. If the first call
        // finds no depthrock, the fallback sound stays for good.
        if (depthrockSound == null) {
            Block depthrock = ForgeRegistries.BLOCKS.getValue(DEPTHROCK);
            depthrockSound = depthrock != null && depthrock != Blocks.f_50016_
                    ? depthrock.m_49966_().m_60827_()
                    : SoundType.f_154677_;
        }
        return depthrockSound;
    }

    /**
     * Rarely plays a drip sound, at most once per gap across all such blocks,
     * and only when a player is within hearing range.
     */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (random.m_188503_(ONE_IN) != 0) {
            return;
        }
        long now = level.m_46467_();
        // Skips only while the stored time is at most 25 ticks ahead. A drip at tick 1000 stores
        // 1025, so tick 1010 is skipped and tick 1025 plays. If game time falls more than 25 ticks
        // below the stored value, the stale value no longer silences drips.
        if (now < nextDrip && nextDrip - now <= LEAST_GAP) {
            return; // another drip played too recently
        }
        if (level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5, HEARD_WITHIN, false) == null) {
            return; // nobody close enough to hear it
        }
        // The timer is set before playing, so the gap starts at this drip. The pitch varies from
        // 0.9 to 1.1.
        nextDrip = now + LEAST_GAP;
        level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                SoundEvents.f_144129_, SoundSource.BLOCKS,
                0.7F, 0.9F + random.m_188501_() * 0.2F, false);
    }
}
