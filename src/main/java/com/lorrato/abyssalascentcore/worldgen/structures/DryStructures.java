/*
 * Keeps a per-thread flag recording whether the structure placed between begin and end carries the
 * no_waterlogging tag. keepLiquids folds that flag into the caller's decision. Each begin must be
 * followed by end on the same thread, or later placements on that worker still see true.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Tracks whether a structure tagged no_waterlogging is being placed on
 * the current thread, so liquids can be dropped while it is.
 *
 * The flag is thread-local because chunks generate in parallel on
 * several worker threads.
 */
public final class DryStructures {

    public static final TagKey<Structure> TAG = TagKey.m_203882_(
            Registries.f_256944_, new ResourceLocation(
                    "abyssal_ascent", "no_waterlogging"));

    /**
     * Starts false, so on threads that never call begin the default decision passes through
     * unchanged.
     */
    private static final ThreadLocal<Boolean> PLACING =
            ThreadLocal.withInitial(() -> false);

    private DryStructures() {
    }

    public static void begin(StructureStart start, WorldGenLevel level) {
        PLACING.set(level.m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_263177_(start.m_226861_())
                .m_203656_(TAG));
    }

    public static void end() {
        PLACING.set(false);
    }

    /** Keeps liquids only if the default decision does and no tagged
     *  structure is being placed on this thread. */
    public static boolean keepLiquids(boolean defaultDecision) {
        return defaultDecision && !PLACING.get();
    }
}
