/*
 * Chooses the chunk-builder thread count for a world. A positive configured count always wins,
 * clamped to 1 and ChunkBuilder's maximum. Otherwise Embeddium's own choice is returned unchanged,
 * unless it matches the automatic count recomputed here. In that case the count comes from the
 * available processors minus the configured spare cores.
 */
package com.lorrato.abyssalascentcore.client.performance;

import com.lorrato.abyssalascentcore.client.config.RenderBudgetConfig;
import com.mojang.logging.LogUtils;

import me.jellysquid.mods.sodium.client.render.chunk.compile.executor.ChunkBuilder;

import net.minecraft.util.Mth;

import org.slf4j.Logger;

public final class ChunkBuilderThreads {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int MOST = 12;

    private ChunkBuilderThreads() {}

    public static int forPlayerWorld(int embeddiumChoice) {
        int most = ChunkBuilder.getMaxThreadCount();

        int forced = RenderBudgetConfig.chunkBuilderThreads();
        if (forced > 0) {
            return Mth.m_14045_(forced, 1, most);
        }

        // With a maximum of 16 this is max(16/3 = 5, 16 - 6 = 10) = 10, then clamped to 1..10.
        int automatic = Mth.m_14045_(Math.max(most / 3, most - 6), 1, 10);
        if (embeddiumChoice != automatic) {
            return embeddiumChoice;
        }

        // Embeddium kept its automatic count: size the pool from the
        // processors instead, leaving the configured spare cores free.
        int processors = Runtime.getRuntime().availableProcessors();
        // Using Embeddium's count as the lower bound means this path never returns fewer threads
        // than Embeddium chose, except when the maximum is lower; the result is also capped at 12.
        int wanted = Mth.m_14045_(processors - RenderBudgetConfig.chunkBuilderSpareCores(),
                embeddiumChoice, MOST);
        int threads = Math.min(wanted, most);

        LOGGER.info("[ChunkBuilders] {} threads (Embeddium's own count {}, {} processors)",
                threads, embeddiumChoice, processors);
        return threads;
    }
}
