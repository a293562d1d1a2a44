/*
 * Once a caller reports its reads are finished, replaces the chunkArray field of Citadel's
 * pathfinding ChunkCache with a shared empty array, using reflection. The field is looked up once
 * and cached. Any reflective or runtime failure switches the class off for the rest of the run.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import java.lang.reflect.Field;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Drops the chunk array of Citadel's pathfinding {@code ChunkCache} once it
 * has been read, so the chunks it references are no longer kept reachable
 * through it.
 */
public final class CitadelPathChunks {

    private static final String CACHE =
            "com.github.alexthe666.citadel.server.entity.pathfinding.raycoms.ChunkCache";
    private static final LevelChunk[][] NONE = new LevelChunk[0][0];

    private static volatile Field chunks;
    private static volatile boolean unavailable;

    private CitadelPathChunks() {
    }

    /**
     * Call once the chunk reads are done. No-ops for anything that is not a
     * Citadel {@code ChunkCache}; if the field cannot be set it disables
     * itself and the paths work as before.
     */
    public static void release(LevelReader cache) {
        // Matching on the class name avoids linking against Citadel, so the check also works when
        // Citadel is absent.
        if (unavailable || cache == null || !cache.getClass().getName().equals(CACHE)) {
            return;
        }
        try {
            Field field = chunks;
            if (field == null) {
                field = cache.getClass().getDeclaredField("chunkArray");
                field.setAccessible(true);
                chunks = field;
            }
            // The replacement has length zero, so sharing one instance across every cache stores
            // nothing in common.
            field.set(cache, NONE);
        } catch (ReflectiveOperationException | RuntimeException neverBreakPathfinding) {
            unavailable = true;
        }
    }
}
