/*
 * Carries fluid between dimensions that StackSpace stacks on top of each other. Fluid on a level's
 * floor layer is placed as a full falling flow at the matching spot in the level below, through
 * the fluid's own spread step. Where the lower dimension seals water, the water is quenched into a
 * block instead, and a registered Forge fluid interaction may consume the pour. Fed spots go into
 * a shared concurrent set that the server tick revisits until they settle into sources or empty.
 * Neighbour updates and chunk loads on the floor or top layer wake the fluid on the far side, and
 * floor and top values per dimension are cached briefly by server time.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import com.lorrato.abyssalascentcore.mixins.feature.crossing.FlowingFluidInvoker;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidInteractionRegistry;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fml.common.Mod;

/**
 * Carries flowing fluids across the seams between stacked dimensions: fluid on
 * a level's floor pours into the level below, and the top of a level is fed by
 * fluid resting on the plane above it.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StackWater {

    private StackWater() {}

    /** Positions fed across a seam, rechecked until they settle or empty. */
    private static final Set<Fed> FED = ConcurrentHashMap.newKeySet();
    /**
     * Counts only ticks on which FED held entries, because onServerTick returns before
     * incrementing when it is empty; recheck rounds therefore fall on every twentieth such tick,
     * not on fixed server times.
     */
    private static int ticks = 0;
    private static final int RECHECK_EVERY = 20;

    /** Reads the block only if its chunk is already loaded; null otherwise. */
    private static BlockState stateNow(ServerLevel level, BlockPos pos) {
        // The shifts turn block x and z into chunk coordinates, rounding toward negative infinity,
        // e.g. x = -17 gives -2. Reading only loaded chunks means a look across the seam never
        // loads the other dimension's chunk.
        var chunk = level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? null : chunk.m_8055_(pos);
    }

    private static FluidState fluidNow(ServerLevel level, BlockPos pos) {
        BlockState state = stateNow(level, pos);
        // Null means the chunk is not loaded, which callers treat as nothing to do, distinct from
        // an empty fluid state.
        return state == null ? null : state.m_60819_();
    }

    /**
     * Lets fluid on this level's floor pour into the level below across the
     * seam. Water falling into a dimension that seals it is quenched instead.
     * Positions it feeds are kept for rechecking.
     */
    public static void pourAcross(Level level, BlockPos pos, FluidState water) {
        // Only server levels and flowing fluids take part; range[0] is the lowest layer of this
        // level, the one whose underside is the seam.
        if (!(level instanceof ServerLevel server) || !(water.m_76152_() instanceof FlowingFluid flowing)) return;
        // wet marks fluids in the water tag; only those are quenched by a sealing dimension.
        boolean wet = water.m_205070_(FluidTags.f_13131_);
        // Water just above the floor, over a matching block, where the level below seals water.
        int[] range = rangeOf(server);
        // First case: water one block above the floor, resting on one specific block type, with a
        // level beyond the floor that seals water, turns that floor block itself into the sealing
        // block. E.g. floor at y = 0: water at y = 1 checks the block at y = 0.
        if (wet && pos.m_123342_() == range[0] + 1) {
            BlockPos under = pos.m_7495_();
            var floor = StackSpace.across(level, range[0] - 1);
            var beyond = floor == null ? null : server.m_7654_().m_129880_(floor.dimension());
            if (beyond != null && sealsWater(beyond) && level.m_8055_(under).m_60713_(Blocks.f_152480_)) {
                sealAgainstNether(server, under);
                return;
            }
        }
        // Everything after this needs the fluid exactly on the floor layer, so the first case
        // covers floor + 1 and the rest covers the floor itself.
        if (pos.m_123342_() != range[0]) return;
        // across maps the y just below the floor to the dimension and position on the other side;
        // null means no seam continues down here.
        var across = StackSpace.across(level, pos.m_123342_() - 1);
        if (across == null) return;
        ServerLevel below = server.m_7654_().m_129880_(across.dimension());
        if (below == null) return;
        // Water heading into a dimension that seals it never crosses; the spot on this side
        // becomes the sealing block instead.
        if (wet && sealsWater(below)) {
            sealAgainstNether(server, pos);
            return;
        }
        // there is the far-side block matching the one under pos; if its chunk is not loaded the
        // pour is skipped, not deferred.
        BlockPos there = across.pos(pos.m_7495_());
        BlockState at = stateNow(below, there);
        if (at == null) return;
        // A full-height falling flow.
        FluidState falling = flowing.m_75953_(8, true);
        FluidState atFluid = at.m_60819_();
        // otherFluid is true only for a non-empty fluid of a different kind; an empty state or the
        // same fluid leaves it false.
        boolean otherFluid = !atFluid.m_76178_() && !atFluid.m_76152_().m_6212_(water.m_76152_());
        // A different fluid below: a registered interaction may consume the pour,
        // otherwise that fluid has to accept being replaced.
        if (otherFluid) {
            // A matching interaction has already changed the target, so nothing is placed or
            // recorded.
            if (reactsTo(below, there, atFluid, falling)) return;
            // A different fluid that refuses replacement by a downward flow blocks the pour
            // entirely.
            if (!atFluid.m_76158_(below, there, flowing, Direction.DOWN)) return;
        }
        // The same fluid already resting or falling there only needs rechecking.
        if (atFluid.m_76152_().m_6212_(water.m_76152_())
                && (atFluid.m_76170_() || (atFluid.m_61138_(FlowingFluid.f_75947_)
                        && atFluid.m_61143_(FlowingFluid.f_75947_)))) {
            // Recording lets the tick handler keep nudging this flow until it becomes a source or
            // disappears.
            FED.add(new Fed(below.m_46472_(), there.m_7949_()));
        } else if (at.m_60795_() || otherFluid || at.m_60722_(flowing)) {
            // Placed through the fluid's own spread step.
            ((FlowingFluidInvoker) flowing).aacore$spreadTo(below, there, at, Direction.DOWN, falling);
            // Placement needs air, a different fluid that passed the checks above, or a block the
            // flow can replace; anything else leaves the spot unchanged and unrecorded.
            FED.add(new Fed(below.m_46472_(), there.m_7949_()));
        }
    }

    /**
     * Runs the first registered fluid interaction of {@code target} whose
     * predicate accepts the pour. True when one did.
     */
    private static boolean reactsTo(ServerLevel level, BlockPos there, FluidState target, FluidState pouring) {
        // Interactions are keyed by the target's Forge fluid type; a type with none registered
        // yields an empty list, so the loop never runs and the pour goes ahead.
        var claimed = interactionsOf(target);
        BlockPos above = there.m_7494_();
        for (var interaction : claimed) {
            // The target block is passed as the interaction position and the block above as its
            // neighbour, as if the poured fluid arrived from above. Only the first matching entry
            // in list order runs.
            if (interaction.predicate().test(level, there, above, target)) {
                interaction.interaction().interact(level, there, above, target);
                level.m_46796_(1501, there, 0); // the vanilla sizzle, at the seam
                return true;
            }
        }
        return false;
    }

    /** Forge's interaction registry, read once by reflection. */
    private static Map<FluidType, List<FluidInteractionRegistry.InteractionInformation>> interactions;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<FluidInteractionRegistry.InteractionInformation> interactionsOf(FluidState fluid) {
        try {
            // Loaded on first use and then kept for as long as the class stays loaded.
            if (interactions == null) {
                Field field = FluidInteractionRegistry.class.getDeclaredField("INTERACTIONS");
                field.setAccessible(true);
                interactions = (Map) field.get(null);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A registry we cannot read reacts to nothing.
            interactions = Map.of();
        }
        // Because the fallback map is non-null, the reflective read is never retried after a
        // failure.
        return interactions.getOrDefault(fluid.getFluidType(), List.of());
    }

    /**
     * Whether fluid just under this level's floor vanishes. True when no seam
     * continues below; with a seam, only water vanishes, and only when the
     * dimension across seals it.
     */
    public static boolean voidUnderFloor(Level level, BlockPos pos, Fluid fluid) {
        // Server levels use the cached range, other levels ask StackSpace each time. Only the
        // layer just below the floor counts, e.g. floor 0 gives y = -1.
        int floor = level instanceof ServerLevel server ? rangeOf(server)[0] : StackSpace.range(level)[0];
        if (pos.m_123342_() != floor - 1) return false;
        var across = StackSpace.across(level, pos.m_123342_());
        // With no seam below, any fluid vanishes; with a seam, only water can, so other fluids
        // stay to be carried across.
        if (across == null) return true;
        if (!fluid.m_205067_(FluidTags.f_13131_)) return false;
        // A non-server level or a missing lower dimension keeps the water.
        return level instanceof ServerLevel server
                && server.m_7654_().m_129880_(across.dimension()) != null && sealsWater(server
                        .m_7654_().m_129880_(across.dimension()));
    }

    /** Whether water crossing into this dimension is sealed off, read from its dimension type. */
    private static boolean sealsWater(ServerLevel dimension) {
        // The answer comes from the dimension type, so every level sharing that type behaves
        // alike.
        return dimension.m_6042_().f_63857_();
    }

    /** Plays the extinguish sound and turns the spot into a solid block. */
    private static void sealAgainstNether(ServerLevel level, BlockPos pos) {
        // Pitch is 2.6 plus a random float in [0, 1) times 0.4, so it ranges from 2.6 up to 3.0.
        level.m_5594_((Player) null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5F,
                2.6F + level.m_213780_().m_188501_() * 0.4F);
        // Flag 3 combines the vanilla setBlock flags for notifying neighbours and sending the
        // change to clients.
        level.m_7731_(pos, Blocks.f_50136_.m_49966_(), 3);
    }

    /**
     * If the top block of this level sits under the same fluid on the plane
     * above, it resolves to a full falling flow. Answer null otherwise.
     */
    public static FluidState fedFromAbove(Level level, BlockPos pos, FlowingFluid self) {
        // Only the top layer range[1] - 1 can be fed; e.g. with range[1] = 256 that is y = 255,
        // and the plane above is read at y = 256.
        if (!(level instanceof ServerLevel server)) return null;
        if (pos.m_123342_() != rangeOf(server)[1] - 1) return null;
        var across = StackSpace.across(level, pos.m_123342_() + 1);
        if (across == null) return null;
        ServerLevel above = server.m_7654_().m_129880_(across.dimension());
        if (above == null) return null;
        BlockPos there = across.pos(pos.m_7494_());
        FluidState fluidAbove = fluidNow(above, there);
        // Any amount of the same fluid above counts, source or flowing; an unloaded chunk above
        // gives null, so no flow is invented.
        if (fluidAbove == null || !fluidAbove.m_76152_().m_6212_(self)) return null;
        // The result never reflects the amount above: it is always the height 8 falling state.
        return self.m_75953_(8, true);
    }

    /**
     * Every {@link #RECHECK_EVERY} ticks, fed positions still holding a
     * non-source flow get another fluid tick; the rest are dropped.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick is counted at most once.
        if (event.phase != TickEvent.Phase.END || FED.isEmpty()) return;
        // E.g. with FED non-empty throughout, rounds run on counted ticks 20, 40, 60 and so on.
        if (++ticks % RECHECK_EVERY != 0) return;
        // Removing through the iterator of a concurrent set does not throw even while pourAcross
        // adds entries; entries added mid-loop may or may not be visited this round.
        for (Iterator<Fed> it = FED.iterator(); it.hasNext();) {
            Fed f = it.next();
            ServerLevel level = event.getServer().m_129880_(f.dimension());
            // Entries whose dimension is missing or whose position is not loaded are dropped
            // rather than kept waiting.
            if (level == null || !level.m_46749_(f.pos())) {
                it.remove();
                continue;
            }
            FluidState here = level.m_6425_(f.pos());
            // Empty and source states count as settled; only flowing fluid gets a new tick, one
            // tick from now.
            if (here.m_76178_() || here.m_76170_()) {
                it.remove();
                continue;
            }
            level.m_186469_(f.pos(), here.m_76152_(), 1);
        }
    }

    /** Per-dimension ranges, dropped after 200 ticks of server time. */
    private static final Map<ResourceKey<Level>, int[]> RANGES = new ConcurrentHashMap<>();
    /**
     * One timestamp serves every dimension, so clearing drops all cached ranges at once.
     */
    private static long rangesAt = Long.MIN_VALUE;

    private static int[] rangeOf(ServerLevel level) {
        long now = level.m_7654_().m_129921_();
        // Wiped when more than 200 ticks have passed since the stamp, e.g. stamp 1000 and now
        // 1201, or when the clock reads earlier than the stamp.
        if (rangesAt == Long.MIN_VALUE || now - rangesAt > 200 || now < rangesAt) {
            RANGES.clear();
            rangesAt = now;
        }
        // Callers read [0] as the floor layer and [1] as one past the top layer.
        return RANGES.computeIfAbsent(level.m_46472_(), d -> StackSpace.range(level));
    }

    @SubscribeEvent
    public static void onBlockUpdated(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        int y = pos.m_123342_();
        int[] range = rangeOf(level);
        // Only the floor and top layers border a seam; the two checks below run independently, so
        // a layer matching both wakes both sides.
        if (y != range[0] && y != range[1] - 1) return;
        if (y == range[1] - 1) tickAcross(level, pos, StackSpace.across(level, range[1]), pos.m_7494_());
        if (y == range[0]) tickAcross(level, pos, StackSpace.across(level, range[0] - 1), pos.m_7495_());
    }

    /**
     * Schedules a fluid tick for the fluid on the far side of the seam at
     * {@code across}, if there is any.
     */
    private static void tickAcross(ServerLevel level, BlockPos pos,
            StackSpace.Across way, BlockPos across) {
        // way is null where no seam continues on this side.
        if (way == null) return;
        ServerLevel other = level.m_7654_().m_129880_(way.dimension());
        if (other == null) return;
        BlockPos there = way.pos(across);
        FluidState fluid = fluidNow(other, there);
        if (fluid == null || fluid.m_76178_()) return;
        // Uses the fluid's own tick delay in the other dimension; an unloaded chunk or empty fluid
        // schedules nothing.
        other.m_186469_(there, fluid.m_76152_(), fluid.m_76152_().m_6718_(other));
    }

    /** Forget fed positions when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Without this the static set would carry stale dimension keys and positions into a server
        // started later in the same process.
        FED.clear();
    }

    /**
     * When a chunk loads, connect the fluids along its seams: pour its floor
     * into the level below and let the plane above pour into it.
     */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only the chunk position is captured; connectChunk runs with this level at the next
        // server tick.
        ChunkPos chunkPos = event.getChunk().m_7697_();
        // Deferred to the next tick rather than run inside the load event.
        level.m_7654_().m_6937_(new TickTask(
                level.m_7654_().m_129921_() + 1,
                () -> connectChunk(level, chunkPos)));
    }

    /**
     * Returns early if the chunk has unloaded by the time the task runs.
     */
    private static void connectChunk(ServerLevel level, ChunkPos chunk) {
        int[] range = StackSpace.range(level);
        var own = level.m_7726_().m_7131_(chunk.f_45578_, chunk.f_45579_);
        if (own == null) return;
        // Into the floor: fluid on this level's bottom layer pours into the level below.
        var below = StackSpace.across(level, range[0] - 1);
        if (below != null) {
            // Walks all 16 by 16 columns of the chunk on the floor layer, minimum to maximum block
            // coordinate inclusive.
            for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++)
                for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) {
                    BlockPos pos = new BlockPos(x, range[0], z);
                    FluidState water = own.m_6425_(pos);
                    // pourAcross filters to flowing fluids itself, so every non-empty state is
                    // handed over.
                    if (!water.m_76178_()) pourAcross(level, pos, water);
                }
        }
        // Out the ceiling: fluid on the plane above pours down into this level.
        var above = StackSpace.across(level, range[1]);
        if (above != null) {
            ServerLevel aboveLevel = level.m_7654_().m_129880_(above.dimension());
            // A missing upper dimension ends the pass; the floor pass above has already run.
            if (aboveLevel == null) return;
            for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++)
                for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) {
                    // toPlane gives the y on the upper level where this level's top continues;
                    // pourAcross then applies the upper level's own floor check, so only fluid on
                    // that floor layer pours.
                    BlockPos there = new BlockPos(x, above.toPlane(), z);
                    FluidState water = fluidNow(aboveLevel, there);
                    // Columns whose chunk above is not loaded are skipped.
                    if (water != null && !water.m_76178_()) pourAcross(aboveLevel, there, water);
                }
        }
    }

    /**
     * Record equality on dimension and position makes repeated feeds of one spot a single set
     * entry.
     */
    private record Fed(ResourceKey<Level> dimension, BlockPos pos) {}
}
