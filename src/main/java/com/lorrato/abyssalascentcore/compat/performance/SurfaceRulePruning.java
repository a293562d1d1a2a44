/*
 * Works out which biome keys a chunk can see and keeps them per thread between begin and end, so
 * that biome tests in surface rules can be settled once for the whole chunk. decide turns a biome
 * predicate into the shared NEVER or ALWAYS condition, or null when the answer varies or no pass
 * matches the chunk. empty then spots rules that can never fire: a TestRule whose f_189793_() is
 * NEVER, or a SequenceRule with no entries. begin must run for a chunk before decide can answer
 * for it.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.SurfaceRules;

public final class SurfaceRulePruning {

    /**
     * empty() compares against NEVER by identity, so decide must return these exact instances.
     */
    private static final SurfaceRules.Condition NEVER  = new Always(false);
    private static final SurfaceRules.Condition ALWAYS = new Always(true);

    /**
     * Each generating thread has its own pass, so threads working on different chunks never see
     * each other's biome sets.
     */
    private static final ThreadLocal<Pass> PASS = new ThreadLocal<>();

    private SurfaceRulePruning() {}

    public static void begin(BiomeManager manager, ChunkAccess chunk) {
        // Only plain BiomeManager instances are trusted to report the chunk's biomes
        Set<ResourceKey<Biome>> biomes =
                manager.getClass() == BiomeManager.class ? biomes(manager, chunk) : null;
        // Removing here stops a pass left over from an earlier chunk being used for this one.
        if (biomes == null) {
            PASS.remove();
        } else {
            PASS.set(new Pass(chunk, biomes));
        }
    }

    public static void end() {
        PASS.remove();
    }

    public static SurfaceRules.Condition decide(ChunkAccess chunk,
            Predicate<ResourceKey<Biome>> test) {
        Pass pass = PASS.get();
        // A pass for another chunk gives null, and the caller must then keep the original
        // condition.
        if (pass == null || pass.chunk() != chunk) {
            return null;
        }
        // Example: biomes {A, B} with a test that accepts only A gives any true and all false, so
        // null. An empty biome set gives NEVER.
        boolean any = false;
        boolean all = true;
        for (ResourceKey<Biome> biome : pass.biomes()) {
            if (test.test(biome)) {
                any = true;
            } else {
                all = false;
            }
        }
        if (!any) {
            return NEVER;
        }
        return all ? ALWAYS : null;
    }

    public static boolean empty(Object rule) {
        return rule instanceof SurfaceRules.TestRule test && test.f_189793_() == NEVER
                || rule instanceof SurfaceRules.SequenceRule sequence
                        && sequence.f_189685_().isEmpty();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Set<ResourceKey<Biome>> biomes(BiomeManager manager, ChunkAccess chunk) {
        ChunkPos pos = chunk.m_7697_();
        int first = QuartPos.m_175400_(pos.m_45604_());
        int last = QuartPos.m_175400_(pos.m_45605_());
        int floor = QuartPos.m_175400_(chunk.m_141937_());
        int ceiling = QuartPos.m_175400_(chunk.m_151558_() - 1);

        // Scan the chunk's quart columns plus a one-quart border, as biome lookups may blend in neighbours
        Set<Holder<Biome>> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // first is the X origin and last the Z origin; first 8 gives qx 7 to 12.
        for (int qx = first - 1; qx <= first + 4; qx++) {
            for (int qz = last - 1; qz <= last + 4; qz++) {
                for (int qy = floor; qy <= ceiling; qy++) {
                    seen.add(manager.m_204210_(qx, qy, qz));
                }
            }
        }
        Set<ResourceKey<Biome>> keys = new HashSet<>();
        for (Holder<Biome> biome : seen) {
            ResourceKey<Biome> key = biome.m_203543_().orElse(null);
            // One holder without a key makes the whole pass unusable; begin then clears it, so
            // decide returns null for this chunk.
            if (key == null) {
                return null;
            }
            keys.add(key);
        }
        return keys;
    }

    private record Always(boolean value) implements SurfaceRules.Condition {
        @Override
        public boolean m_183475_() {
            return value;
        }
    }

    private record Pass(ChunkAccess chunk, Set<ResourceKey<Biome>> biomes) {}
}
