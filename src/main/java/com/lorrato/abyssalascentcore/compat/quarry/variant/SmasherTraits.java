/*
 * Builds the traits that smasher variants combine: each factory returns an anonymous SmasherTrait
 * that overrides only the hooks it needs. A variant's behaviour is the sum of these small pieces.
 * The liquid traits share one dig-box rule, in insideDig and workable: a column counts only if it
 * lies strictly inside the box's x and z edges and outside the excluded set. Every liquid
 * conversion goes through solidify and sealEdges. clearLayer handles the layer the head met, and
 * afterSmash runs after each broken block. drainBroken is a separate static hook that a caller
 * runs with the block state seen before a break.
 */
package com.lorrato.abyssalascentcore.compat.quarry.variant;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builders for the individual {@link SmasherTrait}s a variant is assembled
 * from. Add a trait here and the variant can use it.
 */
public final class SmasherTraits {

    /** Block update flags: notify clients, skip neighbour shape updates. */
    private static final int QUIET = 18;

    private SmasherTraits() {}

    /** Immune to lava and fire. */
    public static SmasherTrait lavaProof() {
        // Sets both flags; SmasherVariant reports a flag as true when any one trait does.
        return new SmasherTrait() {
            @Override public boolean lavaProof() { return true; }
            @Override public boolean fireImmune() { return true; }
        };
    }

    /** Strikes the given number of blocks per swing. */
    public static SmasherTrait reach(int blocks, String ability) {
        // SmasherVariant takes the largest reach across all traits, so adding a trait with a
        // smaller reach never lowers it.
        return new SmasherTrait() {
            @Override public int reach() { return blocks; }
            @Override public String ability() { return ability; }
        };
    }

    /** Sets how fast the variant digs (blocks a second). */
    public static SmasherTrait pace(double blocksPerSecond) {
        // Only a positive value counts: SmasherVariant takes the first positive pace in list
        // order, so any later pace trait is ignored.
        return new SmasherTrait() {
            @Override public double blocksPerSecond() { return blocksPerSecond; }
        };
    }

    /** Drops that smelt into ingots or nuggets come out smelted; everything else is kept as is. */
    public static SmasherTrait smeltsMetals(String ability) {
        return new SmasherTrait() {
            @Override public String ability() { return ability; }
            @Override public boolean changesDrops() { return true; }
            @Override public List<ItemStack> processDrops(ServerLevel level, List<ItemStack> drops) {
                // Built fresh with one output stack per input stack, in the same order as the
                // drops.
                List<ItemStack> result = new ArrayList<>();
                TagKey<Item> ingots = ItemTags.create(new ResourceLocation("forge", "ingots"));
                TagKey<Item> nuggets = ItemTags.create(new ResourceLocation("forge", "nuggets"));
                for (ItemStack stack : drops) {
                    // Looks up a recipe of this type for the single drop stack; when none matches,
                    // the fallback stack goes through the same keep-as-is test below.
                    ItemStack smelted = level.m_7465_()
                            .m_44015_(RecipeType.f_44108_, new SimpleContainer(stack), level)
                            .map(recipe -> recipe.m_8043_(level.m_9598_()).m_41777_())
                            .orElse(ItemStack.f_41583_);
                    // The drop is kept raw when there is no result, or when the result is in
                    // neither the forge:ingots nor the forge:nuggets tag.
                    if (smelted.m_41619_() || !(smelted.m_204117_(ingots) || smelted.m_204117_(nuggets))) {
                        result.add(stack);
                        continue;
                    }
                    // Multiplies the result's count by the drop's count: a drop of 3 whose recipe
                    // gives a count of 1 becomes 3.
                    smelted.m_41764_(smelted.m_41613_() * stack.m_41613_());
                    result.add(smelted);
                }
                return result;
            }
        };
    }

    /**
     * Targets blocks of the given fluid; when the head meets one, it and the
     * same fluid across the dig's layer are cleared to air.
     */
    public static SmasherTrait touchesLiquid(TagKey<Fluid> fluid) {
        // Passes no extra names, so only the tag can match.
        return touchesLiquid(fluids(fluid));
    }

    /**
     * Matches fluids in {@code tag} (may be null) or whose registry id, with
     * flowing/source markers stripped, is one of {@code blockNames}
     * ("modid:name").
     */
    public static Predicate<FluidState> fluids(TagKey<Fluid> tag, String... blockNames) {
        // Copied into a set once, when the predicate is built; duplicate names collapse.
        Set<String> names = new HashSet<>(Arrays.asList(blockNames));
        return state -> {
            // A state that holds here never matches, whatever the tag or names say.
            if (state.m_76178_()) return false;
            // The tag test runs first; a null tag skips it.
            if (tag != null && state.m_205070_(tag)) return true;
            if (names.isEmpty()) return false;
            // Name match: the id's path has its markers stripped, so modid:flowing_acid becomes
            // modid:acid, and is then joined to the namespace with a colon. A fluid with no
            // registry key never matches.
            var key = ForgeRegistries.FLUIDS.getKey(state.m_76152_());
            return key != null && names.contains(key.m_135827_() + ":"
                    + key.m_135815_().replace("flowing_", "").replace("_flowing", "")
                            .replace("_source", "").replace("source_", ""));
        };
    }

    /**
     * Same trait with a null ability line, so it adds no tooltip entry.
     */
    public static SmasherTrait touchesLiquid(Predicate<FluidState> fluid) {
        return touchesLiquid(fluid, null);
    }

    public static SmasherTrait touchesLiquid(Predicate<FluidState> fluid, String ability) {
        return new SmasherTrait() {
            @Override public String ability() { return ability; }

            // The block must be a LiquidBlock whose fluid state passes the predicate, so a
            // non-liquid block that merely holds the fluid does not count here.
            private boolean is(BlockState state) {
                return state.m_60734_() instanceof LiquidBlock
                        && fluid.test(state.m_60819_());
            }

            // One test drives targeting, quick retract and whole-layer handling, so a matching
            // liquid is sought, retracts the head and has its layer cleared.
            @Override public Predicate<BlockState> targets() { return this::is; }
            @Override public boolean quickRetract(BlockState hit) { return is(hit); }
            @Override public boolean wholeLayer(BlockState hit) { return is(hit); }

            @Override
            public boolean clearLayer(ServerLevel level, BlockPos target, AABB dig,
                                      int depthLimit, Set<Long> exclude, boolean proven) {
                // Returning false lets SmasherVariant.clearLayer try the next trait when the block
                // met is not this fluid.
                if (!is(level.m_8055_(target))) return false;
                level.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
                // Without a dig box only the met block is cleared, and the layer is still reported
                // as handled.
                if (dig == null) return true;
                BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
                // Walks only the interior columns: for a box from x=10 to x=20, that is x=11 to
                // 19, the same range insideDig uses.
                for (int x = (int) (dig.f_82288_ + 1); x < (int) dig.f_82291_; x++)
                    for (int z = (int) (dig.f_82290_ + 1); z < (int) dig.f_82293_; z++) {
                        mpos.m_122178_(x, target.m_123342_(), z);
                        // Only this one layer is cleared; a column is skipped when it is excluded
                        // or its position fails the level check.
                        if (workable(dig, exclude, x, z) && level.m_46805_(mpos)
                                && is(level.m_8055_(mpos)))
                            level.m_7731_(mpos, Blocks.f_50016_.m_49966_(), 3);
                    }
                return true;
            }
        };
    }

    /** Mines only blocks that need no tool, or pickaxe blocks the given tier can harvest. */
    public static SmasherTrait minesOnlyWith(Tier tier) {
        return new SmasherTrait() {
            @Override
            public Predicate<BlockState> allows() {
                // Returns the limit that SmasherVariant ANDs with any others. A state that fails
                // the first check passes outright; otherwise it must be in tag f_144282_ and be
                // correct for drops at the given tier.
                return state -> !state.m_60834_()
                        || (state.m_204336_(BlockTags.f_144282_)
                            && TierSortingRegistry.isCorrectTierForDrops(tier, state));
            }
        };
    }

    /**
     * Scales the head's easing.
     *
     * @param scale multiplier for the easing
     */
    public static SmasherTrait slowEasing(double scale) {
        return new SmasherTrait() {
            // Scales multiply across traits, so two traits of 0.5 give 0.25.
            @Override public double easeScale() { return scale; }
        };
    }

    /**
     * Shortens the hover and sets the dwell.
     *
     * @param trimTicks  ticks shaved off the hover
     * @param dwellTicks the dwell, in ticks
     */
    public static SmasherTrait snappy(int trimTicks, int dwellTicks) {
        return new SmasherTrait() {
            // Trims add up across traits, while the variant keeps only the smallest non-negative
            // dwell.
            @Override public int hoverTrim() { return trimTicks; }
            @Override public int dwell() { return dwellTicks; }
        };
    }

    /**
     * Slows the head down.
     *
     * @param factor the slowdown factor
     */
    public static SmasherTrait slowedBy(double factor) {
        return new SmasherTrait() {
            @Override public double slowdown() { return factor; }
        };
    }

    /**
     * Turns the given fluid into {@code plug}: across the dig from the met
     * layer upwards, and after each smash up to {@code column} blocks above
     * and {@code radius} around the broken block. Fluid just outside the dig
     * is sealed the same way.
     */
    public static SmasherTrait clearsLiquid(TagKey<Fluid> fluid, int radius, int column, Block plug) {
        // Builds the fluid predicate from the tag alone and passes no ability line.
        return clearsLiquid(fluids(fluid), radius, column, plug, null);
    }

    /** As {@link #clearsLiquid(TagKey, int, int, Block)}, for any fluid predicate and with an ability line. */
    public static SmasherTrait clearsLiquid(Predicate<FluidState> fluid, int radius, int column, Block plug,
                                            String ability) {
        return new SmasherTrait() {
            @Override public String ability() { return ability; }
            // The met liquid is targeted, handled layer-wide and reported as leaving a plug;
            // unlike touchesLiquid, this trait sets no quick retract.
            @Override public Predicate<BlockState> targets() {
                return s -> s.m_60734_() instanceof LiquidBlock
                        && fluid.test(s.m_60819_());
            }
            @Override public boolean wholeLayer(BlockState hit) {
                return hit.m_60734_() instanceof LiquidBlock && fluid.test(hit.m_60819_());
            }
            @Override public boolean leavesPlug(BlockState hit) {
                return hit.m_60734_() instanceof LiquidBlock && fluid.test(hit.m_60819_());
            }

            @Override
            public boolean clearLayer(ServerLevel level, BlockPos target, AABB dig,
                                      int depthLimit, Set<Long> exclude, boolean proven) {
                BlockState state = level.m_8055_(target);
                // Reports the layer as not handled, so the next trait may try, when the met block
                // is not this liquid or there is no dig box.
                if (!(state.m_60734_() instanceof LiquidBlock) || !fluid.test(state.m_60819_())
                        || dig == null) return false;
                // The climb stops at the lower of depthLimit and one below the second value that
                // StackSpace.range returns: depthLimit 60 with a range value of 64 gives y up to
                // 60.
                int top = Math.min(depthLimit, StackSpace.range(level)[1] - 1);
                BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
                int changed = 0;
                for (int x = (int) (dig.f_82288_ + 1); x < (int) dig.f_82291_; x++)
                    for (int z = (int) (dig.f_82290_ + 1); z < (int) dig.f_82293_; z++) {
                        if (!workable(dig, exclude, x, z)) continue;
                        for (int y = target.m_123342_(); y <= top; y++) {
                            mpos.m_122178_(x, y, z);
                            // A position that fails the level check ends that column's climb, so
                            // the blocks above it are not visited.
                            if (!level.m_46805_(mpos)) break;
                            // Only successful conversions are counted for the log; edges are
                            // sealed at every visited height regardless.
                            if (solidify(level, mpos, fluid, plug, false)) changed++;
                            sealEdges(level, mpos, dig, exclude, fluid, plug);
                        }
                    }
                // proven only adds a suffix to this log line.
                QuarryLog.info("[quarry debug] {} blocks of {} from y={} up turned into {} in {} (edges sealed){}",
                        changed, state.m_60819_().m_76152_(), target.m_123342_(), plug,
                        level.m_46472_().m_135782_(), proven ? " (calculation)" : "");
                // Reports handled even when nothing was converted, so no later trait gets this
                // layer.
                return true;
            }

            @Override public void afterSmash(ServerLevel level, BlockPos broken, AABB dig,
                                             Set<Long> exclude, boolean proven) {
                BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
                // Covers a square of (2*radius+1)^2 columns: radius 2 and column 4 give 25 columns
                // of 5 blocks each, from the broken block's y upwards.
                for (int dx = -radius; dx <= radius; dx++)
                    for (int dz = -radius; dz <= radius; dz++) {
                        // With a null dig every column fails workable, so this hook does nothing
                        // without a dig box.
                        if (!workable(dig, exclude, broken.m_123341_() + dx, broken.m_123343_() + dz))
                            continue;
                        for (int dy = 0; dy <= column; dy++) {
                            mpos.m_122178_(broken.m_123341_() + dx, broken.m_123342_() + dy,
                                    broken.m_123343_() + dz);
                            // Unlike clearLayer, a failing position skips only that block; the
                            // blocks above it in the column are still tried.
                            if (!level.m_46805_(mpos)) continue;
                            solidify(level, mpos, fluid, plug, false);
                            sealEdges(level, mpos, dig, exclude, fluid, plug);
                        }
                    }
            }
        };
    }

    /**
     * After each smash, replaces the neighbouring blocks just outside the dig
     * with {@code lining}, leaving air, the lining itself, block entities,
     * fluids and blocks the quarry may not mine alone.
     */
    public static SmasherTrait liningWalls(Block lining) {
        return new SmasherTrait() {
            @Override public void afterSmash(ServerLevel level, BlockPos broken, AABB dig,
                                             Set<Long> exclude, boolean proven) {
                // Only the four horizontal neighbours of the broken block are lined, never those
                // above or below.
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    BlockPos wall = broken.m_121945_(dir);
                    // Neighbours inside the dig, excluded ones included, are left for mining. With
                    // a null dig no neighbour counts as inside, so all four are candidates.
                    if (insideDig(dig, wall.m_123341_(), wall.m_123343_())
                            || !level.m_46805_(wall)) continue;
                    var state = level.m_8055_(wall);
                    // Skips when the first check holds or the wall is already the lining, so
                    // repeat smashes leave it alone.
                    if (state.m_60795_() || state.m_60713_(lining)) continue;
                    if (level.m_7702_(wall) != null) continue; // too precious to smother
                    // Blocks holding any fluid are left as they are, so this trait never seals
                    // liquid.
                    if (!state.m_60819_().m_76178_()) continue;
                    // A wall the quarry could not mine is left, so the lining only replaces blocks
                    // the quarry could have taken.
                    if (!QuarryBlockEntity.isMinable(level, wall)) continue;
                    level.m_7731_(wall, lining.m_49966_(), QUIET);
                }
            }
        };
    }

    /**
     * When a block holding fluid (not a liquid block itself) was broken and a
     * fluid source is left in its place, removes that source.
     */
    public static void drainBroken(Level level, BlockPos pos, BlockState before) {
        // Returns at once when no prior state is known, when the prior block was itself a
        // LiquidBlock, or when its fluid state holds the check. Only blocks that held fluid go on.
        if (before == null || before.m_60734_() instanceof LiquidBlock
                || before.m_60819_().m_76178_()) return;
        var now = level.m_8055_(pos);
        // Only a LiquidBlock now at the position is considered; anything else is kept.
        if (now.m_60734_() instanceof LiquidBlock) {
            var state = now.m_60819_();
            // A fluid state that fails this check is left in place; only one that passes is
            // replaced with air.
            if (!state.m_76170_()) return;
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /** Whether a column is inside the dig and not excluded. */
    static boolean workable(AABB dig, Set<Long> exclude, int x, int z) {
        // The exclude set is keyed by the long that ChunkPos.m_45589_ builds from x and z. A null
        // dig makes every column unworkable, through insideDig.
        return insideDig(dig, x, z) && !exclude.contains(ChunkPos.m_45589_(x, z));
    }

    static boolean insideDig(AABB dig, int x, int z) {
        // Minimum bounds are raised by one and maximum bounds are exclusive, so the box's edge
        // columns are never inside: minZ -5.0 and maxZ 3.0 give z from -4 to 2.
        return dig != null && x >= (int) (dig.f_82288_ + 1) && x < (int) dig.f_82291_
                && z >= (int) (dig.f_82290_ + 1) && z < (int) dig.f_82293_;
    }

    /**
     * Converts whatever fluid {@code which} accepts at {@code pos}; returns
     * whether it was that fluid. Liquid blocks and other blocks become
     * {@code plug} (air when {@code metal} is set); waterlogged blocks are
     * drained instead.
     */
    private static boolean solidify(ServerLevel level, BlockPos pos, Predicate<FluidState> which,
                                    Block plug, boolean metal) {
        var state = level.m_8055_(pos);
        // Returns false and changes nothing when the fluid state fails the predicate; the returned
        // value is what clearLayer counts.
        if (!which.test(state.m_60819_())) return false;
        if (state.m_60734_() instanceof LiquidBlock) {
            level.m_7731_(pos, (metal ? Blocks.f_50016_ : plug).m_49966_(), 3);
        } else if (state.m_61138_(BlockStateProperties.f_61362_)) {
            // A block with the f_61362_ property keeps its block and only has that property set to
            // false, instead of being replaced by plug.
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61362_, false), 3);
        } else {
            // Any other block that holds the fluid is replaced whole by plug.
            level.m_7731_(pos, (metal ? Blocks.f_50016_ : plug).m_49966_(), 3);
        }
        return true;
    }

    /** Solidifies the fluid in the horizontal neighbours that lie outside the workable area. */
    private static void sealEdges(ServerLevel level, BlockPos inside, AABB dig,
                                  Set<Long> exclude, Predicate<FluidState> which, Block plug) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos edge = inside.m_121945_(dir);
            // Neighbours still in the workable area are skipped, because the dig loops reach them
            // anyway. Excluded columns inside the dig count as outside, so they are sealed.
            if (workable(dig, exclude, edge.m_123341_(), edge.m_123343_())) continue;
            level.m_46745_(edge); // loads the chunk so the edge can be sealed
            solidify(level, edge, which, plug, false);
        }
    }
}
