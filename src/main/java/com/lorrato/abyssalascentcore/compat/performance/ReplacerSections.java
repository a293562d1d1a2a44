/*
 * Lets a chunk loop skip sections whose palette holds no block that any replacement rule could act
 * on. scan() puts a Scan on the calling thread for the length of the loop. nothingToReplace() uses
 * that Scan to look up, or work out once, the set of blocks that have a rule which applies, cached
 * in a Known tied to the identity of the mod's rule map. The mod is reached through method handles
 * resolved on first use. Any failure sets a global flag, after which every section is read as
 * normal.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.slf4j.Logger;

/**
 * Tells whether a chunk section holds any block Reliable Replacer could act on, so sections without one can be skipped.
 *
 * <p>The mod's rules are read reflectively. The set of replaceable blocks is worked out once per rule set, dimension and
 * retrogen flag. If the rules cannot be read, nothing is skipped.</p>
 */
public final class ReplacerSections
{
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The current scan, set for the duration of one chunk loop. */
    private static final ThreadLocal<Scan> CURRENT = new ThreadLocal<>();

    /**
     * The latest rule map and its per-scan answers, swapped as one pair when a different map
     * object appears.
     */
    private static volatile Known known;
    /**
     * Set once on the first failure and never cleared, so skipping stays off for the rest of the
     * run.
     */
    private static volatile boolean unavailable;

    private ReplacerSections() {}

    /**
     * Runs {@code loop} with the given scan settings active on this thread.
     *
     * @param dimension the level's dimension, for rules scoped to certain dimensions; {@code null} if unknown
     * @param retrogen whether only rules that run on retrogen count
     */
    public static void scan(ResourceLocation dimension, boolean retrogen, Runnable loop)
    {
        // The outer scan is saved so that a nested scan restores it instead of clearing it. The
        // finally restores it even when loop throws.
        Scan outer = CURRENT.get();
        CURRENT.set(new Scan(dimension, retrogen));
        try
        {
            loop.run();
        }
        finally
        {
            CURRENT.set(outer);
        }
    }

    /**
     * The dimension of a level, or {@code null} if it cannot be told.
     *
     * @param level a server level, a generation region or another level
     */
    public static ResourceLocation dimensionOf(LevelAccessor level)
    {
        // A region is asked for its underlying level through m_6018_(). Anything that is neither a
        // region nor a Level gives null, and applies() treats null as matching every rule.
        if (level instanceof ServerLevel server) return server.m_46472_().m_135782_();
        if (level instanceof WorldGenRegion region)
        {
            return region.m_6018_().m_46472_().m_135782_();
        }
        if (level instanceof Level other) return other.m_46472_().m_135782_();
        return null;
    }

    /**
     * {@code true} when no block in the section's palette is one Reliable Replacer could act on in the current scan.
     */
    public static boolean nothingToReplace(LevelChunkSection section)
    {
        Scan scan = CURRENT.get();
        // false means "read the section", so with no scan active or the rules unreadable nothing
        // is ever skipped.
        if (scan == null || unavailable) return false;

        Set<Block> replaceable = replaceable(scan);
        if (replaceable == null) return false;
        // True only when no palette entry's block is in the replaceable set.
        return !section.m_63019_().m_63109_(state -> replaceable.contains(state.m_60734_()));
    }

    /**
     * The blocks at least one rule could act on for this scan, or {@code null} when that cannot be told.
     */
    private static Set<Block> replaceable(Scan scan)
    {
        try
        {
            // The map is read on every call so that a newly published rule map is noticed. Null,
            // as when no rules are loaded, gives no skipping.
            Map<?, ?> rules = (Map<?, ?>) Handles.RULES_BY_BLOCK.invoke();
            if (rules == null) return null;

            Known current = known;
            // The maps are compared by identity: cached answers are dropped only when a different
            // map object is published. Two threads racing here may each build a Known, and the
            // later write wins.
            if (current == null || current.rules() != rules)
            {
                current = new Known(rules, new ConcurrentHashMap<>());
                known = current;
            }

            Known in = current;
            // computeIfAbsent on the ConcurrentHashMap works out each Scan once. Scan equality
            // covers dimension and retrogen, so the same dimension with retrogen false and with
            // retrogen true are two entries.
            return in.blocks().computeIfAbsent(scan, s -> replaceable(in.rules(), s));
        }
        catch (Throwable e)
        {
            // Reading the mod's rules failed: stop skipping sections from now on.
            unavailable = true;
            LOGGER.warn("Could not read Reliable Replacer's rules; it reads every block of a chunk as normal", e);
            return null;
        }
    }

    /**
     * A block is included when any of its rules applies. Keys that are not Blocks and values that
     * are not Lists are ignored.
     */
    private static Set<Block> replaceable(Map<?, ?> rules, Scan scan)
    {
        Set<Block> blocks = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Map.Entry<?, ?> entry : rules.entrySet())
        {
            if (!(entry.getKey() instanceof Block block)) continue;
            if (!(entry.getValue() instanceof List<?> perBlock)) continue;
            for (Object rule : perBlock)
            {
                if (applies(rule, scan))
                {
                    blocks.add(block);
                    // One rule that applies is enough for the block.
                    break;
                }
            }
        }
        return blocks;
    }

    private static boolean applies(Object rule, Scan scan)
    {
        try
        {
            // A retrogen scan counts only rules whose RUNS_RETROGEN handle returns true; a
            // non-retrogen scan accepts every rule here.
            if (scan.retrogen() && !(boolean) Handles.RUNS_RETROGEN.invoke(rule)) return false;
            Set<?> dimensions = (Set<?>) Handles.DIMENSIONS.invoke(rule);
            // A rule with no dimension set, null or empty, applies everywhere, and an unknown scan
            // dimension matches every rule. Doubt therefore widens the set and never wrongly lets
            // a section be skipped.
            return dimensions == null || dimensions.isEmpty()
                    || scan.dimension() == null
                    || dimensions.contains(scan.dimension());
        }
        catch (Throwable e)
        {
            // Rethrown unchecked so it can leave the computeIfAbsent lambda. It then reaches the
            // catch in replaceable(Scan), which turns skipping off and leaves no entry for the
            // scan.
            throw new IllegalStateException(e);
        }
    }

    /** The settings a scan's replaceable blocks depend on. */
    private record Scan(ResourceLocation dimension, boolean retrogen) {}

    /**
     * The replaceable blocks worked out for one loaded rule set, per scan.
     *
     * <p>The rule set is kept so a replaced set is noticed and the answers are worked out again.</p>
     */
    private record Known(Map<?, ?> rules, Map<Scan, Set<Block>> blocks) {}

    /** The mod's internals, named by string so its absence is a degradation and not a class-load error. */
    private static final class Handles
    {
        static final MethodHandle RULES_BY_BLOCK;
        static final MethodHandle RUNS_RETROGEN;
        static final MethodHandle DIMENSIONS;

        /**
         * This runs when Handles is first used, inside replaceable(Scan). A missing class ends as
         * an initialization error, a Throwable that the catch there handles by setting
         * unavailable.
         */
        static
        {
            try
            {
                Class<?> manager = Class.forName("com.evandev.reliable_replacer.logic.RuleManager");
                Class<?> rule = Class.forName("com.evandev.reliable_replacer.data.ReplacementRule");
                // A public lookup resolves only public members, so a member that is not public
                // fails resolution and turns skipping off.
                MethodHandles.Lookup lookup = MethodHandles.publicLookup();
                RULES_BY_BLOCK = lookup.findStaticGetter(manager, "RULES_BY_BLOCK", Map.class);
                RUNS_RETROGEN = lookup.findVirtual(rule, "shouldRunRetrogen", MethodType.methodType(boolean.class));
                DIMENSIONS = lookup.findGetter(rule, "parsedDimensions", Set.class);
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
