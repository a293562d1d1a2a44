/*
 * Every 200th server tick, at the end of the tick, prunes Fabric API's per-level loaded-chunks
 * set. The set is fetched through a reflectively found fabric_getLoadedChunks, and a chunk stays
 * only while the ChunkHolder at its position still yields that same chunk object. The method is
 * looked up only once; after a failed lookup or call, the sweep does nothing.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import com.lorrato.abyssalascentcore.mixins.invokers.ChunkMapHolderInvoker;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Every 200 ticks, drops the chunks from Fabric API's loaded-chunks cache of
 * each level that their {@code ChunkHolder} no longer serves.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class FabricLoadedChunksSweep {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int EVERY_TICKS = 200;

    private static Method getLoaded;
    private static boolean looked;

    private FabricLoadedChunksSweep() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || event.getServer().m_129921_() % EVERY_TICKS != 0) {
            return;
        }
        for (ServerLevel level : event.getServer().m_129785_()) {
            Set<LevelChunk> loaded = loadedChunks(level);
            if (loaded == null) {
                // A null set ends the sweep for all remaining levels this tick, not only for the
                // current level.
                return;
            }
            if (loaded.isEmpty()) {
                continue;
            }
            // A chunk is kept only if it is still the chunk the holder serves.
            int before = loaded.size();
            // removeIf works on the returned set in place, and the sizes taken before and after
            // give the count that is logged.
            loaded.removeIf(chunk -> !stillLoaded(level, chunk));
            int removed = before - loaded.size();
            if (removed > 0) {
                LOGGER.debug("Released {} unloaded chunks kept by Fabric API in {}",
                        removed, level.m_46472_().m_135782_());
            }
        }
    }

    private static boolean stillLoaded(ServerLevel level, LevelChunk chunk) {
        // The holder is found through the aacore$holder invoker using the chunk position's
        // m_45588_ value; no holder means the chunk is dropped.
        ChunkHolder holder = ((ChunkMapHolderInvoker) level.m_7726_().f_8325_)
                .aacore$holder(chunk.m_7697_().m_45588_());
        if (holder == null) {
            return false;
        }
        ChunkAccess there = holder.m_140089_();
        // An ImposterProtoChunk is first unwrapped with m_62768_, so a chunk served through that
        // wrapper still compares as the same object.
        if (there instanceof ImposterProtoChunk imposter) {
            there = imposter.m_62768_();
        }
        return there == chunk;
    }

    /**
     * Fabric API's loaded-chunk set of the level, looked up reflectively, or
     * null when Fabric API is absent or the lookup failed.
     */
    @SuppressWarnings("unchecked")
    private static Set<LevelChunk> loadedChunks(ServerLevel level) {
        if (!looked) {
            looked = true;
            try {
                getLoaded = Class.forName("net.fabricmc.fabric.impl.event.lifecycle.LoadedChunksCache")
                        .getMethod("fabric_getLoadedChunks");
            } catch (ReflectiveOperationException | LinkageError notFabric) {
                getLoaded = null;
            }
        }
        // A level that is not an instance of the method's declaring type gets null and is left
        // alone.
        if (getLoaded == null || !getLoaded.getDeclaringClass().isInstance(level)) {
            return null;
        }
        try {
            return (Set<LevelChunk>) getLoaded.invoke(level);
        } catch (ReflectiveOperationException | ClassCastException changed) {
            // A failed call clears the method for good; looked stays true, so no new lookup is
            // ever tried.
            getLoaded = null;
            return null;
        }
    }
}
