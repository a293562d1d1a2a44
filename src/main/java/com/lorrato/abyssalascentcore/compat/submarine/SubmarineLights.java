/*
 * Once every 20 server ticks, each level's SubmarineLightData is swept. Every recorded position in
 * a loaded chunk is dropped from the data, and a light block still standing there is replaced.
 * Positions in chunks that are not loaded stay recorded and are tried again on later sweeps.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Periodically removes the recorded submarine light blocks in loaded chunks. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class SubmarineLights {

    /**
     * How often the recorded positions are swept. A swept light is replaced by water if it was
     * waterlogged, otherwise by air.
     */
    private static final int SWEEP_TICKS = 20;

    private SubmarineLights() {
    }

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % SWEEP_TICKS != 0)
            return;

        // SubmarineLightData.get is called for every level on each sweep; for a level with no
        // saved data it gives an empty instance, which the next check skips.
        for (ServerLevel level : event.getServer().m_129785_()) {
            SubmarineLightData data = SubmarineLightData.get(level);
            if (data.positions().isEmpty()) {
                continue;
            }

            // Collect the loaded positions first, so the set is not changed while it is iterated
            // and no chunk is loaded by the sweep.
            List<BlockPos> loaded = new ArrayList<>();
            for (BlockPos pos : data.positions()) {
                if (level.m_46749_(pos)) {
                    loaded.add(pos);
                }
            }

            for (BlockPos pos : loaded) {
                BlockState state = level.m_8055_(pos);
                // If the block there is no longer a light block, the position is only forgotten
                // and the block is left as it is.
                if (state.m_60713_(Blocks.f_152480_)) {
                    BlockState before = state.m_61143_(LightBlock.f_153658_)
                            ? Blocks.f_49990_.m_49966_()
                            : Blocks.f_50016_.m_49966_();
                    // Flag 3 updates neighbours and sends the change to clients.
                    level.m_7731_(pos, before, 3);
                }
                // The position is dropped whether or not a block was replaced.
                data.remove(pos);
            }
        }
    }
}
