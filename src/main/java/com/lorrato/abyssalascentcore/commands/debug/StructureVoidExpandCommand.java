/*
 * Registers the operator-only /aa debug command tree on the Forge bus and runs the flood fills
 * itself, while handing the structure, discovery, whisper, hullbreaker and sunken city subcommands
 * to other classes. Both fill commands parse their block lists and then call fill. fill picks a
 * start block at or just above the source's feet and bounds the search in one of three ways: by
 * the smallest structure block area that encloses the start, else by the height span of the
 * surrounding walls, else by the world's full height. It then runs a breadth-first flood over the
 * six neighbours of each placed block. The only shared state is fluidsFrozen, which the fluidflow
 * subcommands write and other code reads.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerCalls;
import com.lorrato.abyssalascentcore.depth.discovery.Discovery;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.pack.abyss.MineWhispers;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockPredicateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.pattern.BlockInWorld;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The debug commands under /aa debug, chief among them the flood fills that
 * expand a block through the inside of a build.
 **/
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class StructureVoidExpandCommand {

    /**
     * Master switch for water and lava spreading, global across dimensions.
     */
    public static volatile boolean fluidsFrozen = false;

    /**
     * Number of blocks one fill places when no limit argument is given; a run that reaches it
     * stops and says so.
     */
    private static final int DEFAULT_LIMIT = 200_000;
    /**
     * Upper bound that the limit arguments of both fill commands accept; the lower bound is 1.
     */
    private static final int MOST = 4_000_000;
    /** How far to look for a wall in each horizontal direction. */
    private static final int WALL_SEARCH = 128;
    /** How far to look for a structure block. */
    private static final int STRUCTURE_BLOCK_SEARCH = 64;

    /**
     * Runs on each command registration; the build context is needed to parse the block states and
     * predicates in the block list arguments.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandBuildContext build = event.getBuildContext();

        // Every subcommand hangs under the debug literal, so the level 2 requirement placed there
        // gates all of them at once.
        event.getDispatcher().register(
                Commands.m_82127_("aa").then(Commands.m_82127_("debug")
                        .requires(source -> source.m_6761_(2))
                        .then(expandFillNode(build))
                        .then(structurePlaceNode())
                        .then(structureGridNode())
                        .then(underwaterMinesNode())
                        .then(forgetDimensionsNode())
                        .then(hullbreakerSoundNode())
                        .then(sunkenCityNode())
                        .then(structureSaveAllNode())
                        .then(fluidFlowNode())
                        .then(structureVoidExpandNode(build)))
        );
    }

    private static LiteralArgumentBuilder<CommandSourceStack> expandFillNode(CommandBuildContext build) {
        // Each optional argument adds its own executes, so a command may end after any of them.
        // Missing arguments fall back to false, false and DEFAULT_LIMIT in that order, and limit
        // can only be given after both booleans.
        return Commands.m_82127_("expandfill")
                .then(Commands.m_82129_("source", new BlockListArgument.Predicates(build))
                        .then(Commands.m_82129_("replacement", new BlockListArgument.States(build))
                                .executes(context -> fill(context.getSource(), sources(context), replacements(context), false, false, DEFAULT_LIMIT))
                                .then(Commands.m_82129_("passbarrierroof", BoolArgumentType.bool())
                                        .executes(context -> fill(context.getSource(), sources(context), replacements(context), BoolArgumentType.getBool(context, "passbarrierroof"), false, DEFAULT_LIMIT))
                                        .then(Commands.m_82129_("waterlog", BoolArgumentType.bool())
                                                .executes(context -> fill(context.getSource(), sources(context), replacements(context), BoolArgumentType.getBool(context, "passbarrierroof"), BoolArgumentType.getBool(context, "waterlog"), DEFAULT_LIMIT))
                                                .then(Commands.m_82129_("limit", IntegerArgumentType.integer(1, MOST))
                                                        .executes(context -> fill(context.getSource(), sources(context), replacements(context), BoolArgumentType.getBool(context, "passbarrierroof"), BoolArgumentType.getBool(context, "waterlog"), IntegerArgumentType.getInteger(context, "limit")))))))
                );
    }

    private static LiteralArgumentBuilder<CommandSourceStack> structurePlaceNode() {
        // Without pos, the structure goes at the block containing the source's position; with pos,
        // it goes at the given coordinates.
        return Commands.m_82127_("structureplace")
                .then(Commands.m_82129_("id", ResourceLocationArgument.m_106984_())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82957_(context.getSource().m_81372_().m_215082_().m_230355_(), builder))
                        .executes(context -> StructurePlace.place(context.getSource(),
                                ResourceLocationArgument.m_107011_(context, "id"),
                                BlockPos.m_274446_(context.getSource().m_81371_())))
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes(context -> StructurePlace.place(context.getSource(),
                                        ResourceLocationArgument.m_107011_(context, "id"),
                                        BlockPosArgument.m_118242_(context, "pos")))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> structureGridNode() {
        // With no prefix the grid uses the sunken city id shown here; a greedy string takes the
        // rest of the input, so the prefix may contain spaces and must come last.
        return Commands.m_82127_("structuregrid")
                .executes(context -> StructurePlace.grid(context.getSource(), "cataclysm:sunken_city"))
                .then(Commands.m_82129_("prefix", StringArgumentType.greedyString())
                        .executes(context -> StructurePlace.grid(context.getSource(), StringArgumentType.getString(context, "prefix"))));
    }

    /**
     * Both construction paths in one place: the grid lays every underwater
     * mines structure out, the build constructs the whole of it. Whisper plays
     * a mine whisper to the player at once.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> underwaterMinesNode() {
        return Commands.m_82127_("underwater_mines")
                .then(Commands.m_82127_("grid").executes(context -> StructurePlace.grid(context.getSource(), "abyssal_ascent:underwater_mines/")))
                .then(Commands.m_82127_("build").executes(context -> StructurePlace.construct(context.getSource(), new ResourceLocation("abyssal_ascent", "underwater_mines"))))
                .then(Commands.m_82127_("whisper").executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    boolean played = MineWhispers.playNow(player);

                    context.getSource().m_288197_(() -> Component.m_237113_(played
                            ? "Whisper played"
                            : "netherman:whisper not found (Cult of Azazel not installed?)"), false);

                    // The result is 1 only when a whisper played, so command chains can tell the
                    // two outcomes apart.
                    return played ? 1 : 0;
                }));
    }

    /**
     * Makes the player forget every discovered dimension. The server tells
     * the client at once.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> forgetDimensionsNode() {
        return Commands.m_82127_("forgetdimensions")
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // Server state is cleared first, so the two packets that follow carry the
                    // emptied discovery data to the client.
                    Discovery.forget(player);
                    AbyssalNetwork.sendDiscoveryTo(player);
                    AbyssalNetwork.sendForgetVisited(player);

                    context.getSource().m_288197_(() -> Component.m_237113_("Discovered dimensions forgotten"), false);

                    return 1;
                });
    }

    /**
     * Calls every loaded hullbreaker to the player, each from where it is.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> hullbreakerSoundNode() {
        return Commands.m_82127_("playhullbreakersound")
                .executes(context -> {
                    int count = HullbreakerCalls
                            .callAllTo(context.getSource().m_81375_());

                    context.getSource().m_288197_(() -> Component.m_237113_(
                            count == 0
                                    ? "No hullbreakers loaded here"
                                    : count + " hullbreaker" + (count == 1 ? "" : "s") + " called to you, each from where it is"
                    ), false);

                    // The number of hullbreakers called becomes the command result, 0 when none
                    // are loaded.
                    return count;
                });
    }

    /**
     * Lists the Sunken Cities found, rebuilds that list on demand, or goes to
     * one of them.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> sunkenCityNode() {
        // A bare sunk_city lists what is already known, rescan passes true to rebuild first, and
        // which picks one of 1 to 10 to go to.
        return Commands.m_82127_("sunk_city")
                .executes(context -> SunkenCities.list(context.getSource(), false))
                .then(Commands.m_82127_("rescan").executes(context -> SunkenCities.list(context.getSource(), true)))
                .then(Commands.m_82129_("which", IntegerArgumentType.integer(1, 10))
                        .executes(context -> SunkenCities.go(context.getSource(), IntegerArgumentType.getInteger(context, "which"))));
    }

    /**
     * Saves every structure within the radius around you, 256 blocks unless
     * given.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> structureSaveAllNode() {
        return Commands.m_82127_("structuresaveall")
                .executes(context -> StructurePlace.saveAll(context.getSource(), 256))
                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 1_024))
                        .executes(context -> StructurePlace.saveAll(context.getSource(), IntegerArgumentType.getInteger(context, "radius"))));
    }

    /**
     * Freezes both fluids, on every level, until a matching "unfreeze".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> fluidFlowNode() {
        return Commands.m_82127_("fluidflow")
                .then(Commands.m_82127_("freeze").executes(context -> freeze(context.getSource(), true)))
                .then(Commands.m_82127_("unfreeze").executes(context -> freeze(context.getSource(), false)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> structureVoidExpandNode(CommandBuildContext build) {
        // Same flood as expandfill but with no replacement list, so fill falls back to its single
        // default block; roof passing and waterlogging are always off here.
        return Commands.m_82127_("structurevoidexpand")
                .then(Commands.m_82129_("source", new BlockListArgument.Predicates(build))
                        .executes(context -> fill(context.getSource(), sources(context), null, false, false, DEFAULT_LIMIT))
                        .then(Commands.m_82129_("limit", IntegerArgumentType.integer(1, MOST))
                                .executes(context -> fill(context.getSource(), sources(context), null, false, false, IntegerArgumentType.getInteger(context, "limit")))));
    }

    /** The match expression at runtime: a block is in the fill when any one of them is. */
    @SuppressWarnings("unchecked")
    private static Predicate<BlockInWorld> sources(CommandContext<CommandSourceStack> context) {
        // The argument is stored as a raw List, hence the unchecked cast; the lambda captures the
        // list and tests it again for every block.
        List<BlockPredicateArgument.Result> all = context.getArgument("source", List.class);
        // anyMatch stops at the first predicate that accepts the block; an empty list would match
        // nothing, so fill would report that the feet do not match.
        return block -> all.stream().anyMatch(one -> one.test(block));
    }

    /** States only: the replacements of a filling are placed, never tested. */
    @SuppressWarnings("unchecked")
    private static List<BlockState> replacements(CommandContext<CommandSourceStack> context) {
        List<BlockInput> all = context.getArgument("replacement", List.class);
        // Stream.toList gives an unmodifiable list, which fill only reads.
        return all.stream().map(BlockInput::m_114669_).toList();
    }

    private static int freeze(CommandSourceStack source, boolean frozen) {
        // The field is volatile, so this write is seen by any thread that reads it later; it is
        // one flag for all levels.
        fluidsFrozen = frozen;
        source.m_288197_(() -> Component.m_237113_(frozen
                ? "Water and lava no longer spread"
                : "Water and lava spread again"), true);

        return 1;
    }

    /**
     * The fill is a flood from the matching block at the source's feet, or
     * the one above, through every matching block next to it. It stays within
     * the structure block's area when one holds the start, else within the
     * walls' height span, or only within the world when passRoof is set.
     * Waterlog marks the edge blocks instead of joining them to the fill.
     */
    private static int fill(CommandSourceStack source, Predicate<BlockInWorld> matches, List<BlockState> replacements, boolean passRoof, boolean waterlog, int limit) {
        ServerLevel level = source.m_81372_();
        // A null list, as structurevoidexpand passes, means a single fixed default block; with one
        // entry every placed block gets that state.
        List<BlockState> into = replacements == null ? List.of(Blocks.f_50454_.m_49966_()) : replacements;

        // Checked before anything is searched or changed, so a rejected command leaves the world
        // untouched. It passes when any one replacement is the block the message calls water, even
        // if the others are not.
        if (waterlog && into.stream().noneMatch(state -> state.m_60713_(Blocks.f_49990_))) {
            source.m_81352_(Component.m_237113_("waterlog only works when the replacement is water"));
            return 0;
        }

        BlockPos feet = BlockPos.m_274446_(source.m_81371_());

        // A null start ends the command with result 0 before any block changes.
        BlockPos start = fillStart(level, feet, matches);

        if (start == null) {
            source.m_81352_(Component.m_237113_("The block at your feet does not match"));
            return 0;
        }

        // With passRoof the structure block search is skipped, so box stays null and heightLimits
        // returns the world's whole height.
        BoundingBox box = passRoof ? null : structureBlockArea(level, start);

        // heights is {lowest, highest}, both inclusive; null only comes from wallSpan when some
        // horizontal direction finds no wall.
        int[] heights = heightLimits(level, start, matches, box, passRoof);

        if (heights == null) {
            source.m_81352_(Component.m_237113_("No walls found around you (within " + WALL_SEARCH + " blocks each way): stand inside them, or pass true to fill without a limit"));
            return 0;
        }

        int lowest = heights[0];
        int highest = heights[1];

        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // Positions join seen when they are queued, not when they are placed, so each is queued at
        // most once even when several neighbours reach it.
        Set<BlockPos> seen = new HashSet<>();
        queue.add(start);
        seen.add(start);

        int changed = 0;
        int waterlogged = 0;
        boolean hitLimit = false;

        while (!queue.isEmpty()) {
            // Checked before polling, so at most limit blocks are placed; whatever is still queued
            // is dropped, and the message tells the user to run the command again.
            if (changed >= limit) {
                hitLimit = true;
                break;
            }

            BlockPos pos = queue.poll();

            // With several replacements, each block gets an index drawn from the level's random in
            // 0 to size minus 1; for example, size 3 gives 0, 1 or 2.
            level.m_7731_(pos, into.size() == 1 ? into.get(0) : into.get(level.f_46441_.m_188503_(into.size())), 2);
            changed++;

            // All six neighbours are visited, vertical ones included, so the height limits are
            // what keep the flood from leaking up or down.
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.m_121945_(direction);

                // The cheap bound checks come before the set lookup and the world reads, so
                // out-of-range positions cost no block access.
                if (next.m_123342_() < lowest || next.m_123342_() > highest) {
                    continue;
                }

                if (box != null && !box.m_71051_(next)) {
                    continue;
                }

                if (seen.contains(next)) {
                    continue;
                }

                // Positions that fail this level check are skipped but not marked seen, so another
                // neighbour may try them again.
                if (!level.m_46749_(next)) {
                    continue;
                }

                // A matching neighbour joins the flood. A non-matching one is an edge: with
                // waterlog it is waterlogged in place but never queued, so the flood never passes
                // through it.
                if (matches.test(new BlockInWorld(level, next, true))) {
                    seen.add(next);
                    queue.add(next);
                } else if (waterlog && waterlogEdge(level, next)) {
                    // Marking the edge seen stops another neighbour from counting it twice; edges
                    // that could not be waterlogged stay unmarked and are simply checked again.
                    seen.add(next);
                    waterlogged++;
                }
            }
        }

        // Effectively final copies for the message lambda, which cannot capture the loop's mutated
        // variables.
        int total = changed;
        int logged = waterlogged;
        boolean stopped = hitLimit;
        String bounds = fillBoundsText(passRoof, box, lowest, highest);

        source.m_288197_(() -> Component.m_237113_("Filled " + total + " blocks" + (waterlog ? ", waterlogged " + logged : "") + bounds + (stopped ? "; stopped at the limit: run it again to carry on" : "")), true);

        // The result is the number of blocks placed; waterlogged edges are not counted.
        return total;
    }

    /** The start of the fill: the block at the feet, or the one above, when it matches; null otherwise. */
    private static BlockPos fillStart(ServerLevel level, BlockPos feet, Predicate<BlockInWorld> matches) {
        // The feet block wins when both match; the block above is tried only when the feet block
        // does not match.
        if (matches.test(new BlockInWorld(level, feet, true))) {
            return feet;
        }

        return matches.test(new BlockInWorld(level, feet.m_7494_(), true)) ? feet.m_7494_() : null;
    }

    /**
     * The vertical way of the fill: the structure block's bounds when one
     * exists, the walls' span when it does not, the whole build height when
     * asked. A null means no walls were found.
     */
    private static int[] heightLimits(ServerLevel level, BlockPos start, Predicate<BlockInWorld> matches, BoundingBox box, boolean passRoof) {
        if (box != null) {
            // A structure box gives its own bottom and top y, while fill enforces the box's
            // horizontal limits separately.
            return new int[]{box.m_162396_(), box.m_162400_()};
        }

        // The build height's top is exclusive, hence the minus one to keep highest inclusive.
        return passRoof ? new int[]{level.m_141937_(), level.m_151558_() - 1} : wallSpan(level, start, matches);
    }

    /** Waterlogs one edge block, never joins it to the reach. */
    private static boolean waterlogEdge(ServerLevel level, BlockPos next) {
        BlockState edge = level.m_8055_(next);

        // Only blocks that have the waterlogged property and hold it false are changed; anything
        // else returns false and is neither counted nor marked seen.
        if (edge.m_61138_(BlockStateProperties.f_61362_) && !(boolean) edge.m_61143_(BlockStateProperties.f_61362_)) {
            level.m_7731_(next, edge.m_61124_(BlockStateProperties.f_61362_, true), 2);
            return true;
        }

        return false;
    }

    private static String fillBoundsText(boolean passRoof, BoundingBox box, int lowest, int highest) {
        if (passRoof) {
            return "";
        }

        // The text is appended straight after the block count, hence the leading space; with
        // passRoof no bound is mentioned.
        return box != null
                ? " (within the structure block's area)"
                : " (between y " + lowest + " and " + highest + ", within the walls)";
    }

    /**
     * The smallest structure block area that holds the start block, if any
     * does within reach. Loaded chunks only.
     */
    private static BoundingBox structureBlockArea(ServerLevel level, BlockPos start) {
        // Radius in chunks: the scan covers an 11 by 11 chunk square centred on the start's chunk.
        int chunks = 5;
        BoundingBox best = null;

        for (int cx = -chunks; cx <= chunks; cx++) {
            for (int cz = -chunks; cz <= chunks; cz++) {
                // Shifting by 4 turns a block coordinate into its chunk coordinate, rounding
                // toward negative infinity: x 37 gives chunk 2, and x -1 gives chunk -1.
                int chunkX = (start.m_123341_() >> 4) + cx;
                int chunkZ = (start.m_123343_() >> 4) + cz;

                // Chunks that fail this check are skipped, so a structure block in them never
                // bounds the fill.
                if (!level.m_7232_(chunkX, chunkZ)) {
                    continue;
                }

                for (BlockEntity entity : level.m_6325_(chunkX, chunkZ).m_62954_().values()) {
                    if (!(entity instanceof StructureBlockEntity block)) {
                        continue;
                    }

                    Vec3i size = block.m_155805_();

                    // A structure block with any size component of zero or less has no area and is
                    // ignored.
                    if (size.m_123341_() <= 0 || size.m_123342_() <= 0 || size.m_123343_() <= 0) {
                        continue;
                    }

                    // The area starts at the block's position plus its offset and reaches size
                    // minus one further. For example, a block at 100, 64, 200 with offset 1, 0, 1
                    // and size 10, 5, 10 covers 101, 64, 201 to 110, 68, 210.
                    BlockPos from = block.m_58899_().m_121955_(block.m_59902_());
                    BoundingBox area = BoundingBox.m_162375_(from, from.m_7918_(size.m_123341_() - 1, size.m_123342_() - 1, size.m_123343_() - 1));

                    // The smallest area holding the start wins, so nested structure blocks bound
                    // the fill as tightly as possible; the strict less-than keeps the first one
                    // found when volumes are equal.
                    if (area.m_71051_(start) && (best == null || volume(area) < volume(best))) {
                        best = area;
                    }
                }
            }
        }

        return best;
    }

    private static long volume(BoundingBox box) {
        // The first factor is widened to long so the product of three spans cannot overflow int.
        return (long) box.m_71056_() * box.m_71057_() * box.m_71058_();
    }

    /**
     * Without a structure block, the walls directly around the start decide
     * the height span; null when one direction finds no wall.
     */
    private static int[] wallSpan(ServerLevel level, BlockPos start, Predicate<BlockInWorld> matches) {
        // Starts at the world's full range and only narrows, ending with the lowest top and the
        // highest bottom across the four directions.
        int bottom = level.m_141937_();
        int top = level.m_151558_() - 1;

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            int lineTop = Integer.MIN_VALUE;
            int lineBottom = Integer.MAX_VALUE;

            BlockPos.MutableBlockPos pos = start.m_122032_();

            // The walk does not stop at the first wall: every non-matching block within
            // WALL_SEARCH steps widens that direction's span. It only breaks early at a position
            // that fails the level check.
            for (int step = 1; step <= WALL_SEARCH; step++) {
                pos.m_122173_(direction);

                if (!level.m_46749_(pos)) {
                    break;
                }

                if (!matches.test(new BlockInWorld(level, pos, true))) {
                    // An immutable copy, since pos keeps moving along the line.
                    BlockPos wall = pos.m_7949_();

                    int up = wall.m_123342_();
                    int down = wall.m_123342_();

                    // The column grows up and then down while blocks count as walls by isWall,
                    // staying inside the build range; the first non-wall block ends each side.
                    while (up + 1 < level.m_151558_() && isWall(level, wall.m_175288_(up + 1), matches)) {
                        up++;
                    }

                    while (down - 1 >= level.m_141937_() && isWall(level, wall.m_175288_(down - 1), matches)) {
                        down--;
                    }

                    lineTop = Math.max(lineTop, up);
                    lineBottom = Math.min(lineBottom, down);
                }
            }

            // No non-matching block in this direction means nothing encloses the start, so the
            // whole search fails.
            if (lineTop == Integer.MIN_VALUE) {
                return null;
            }

            // For example, if the north walls span y 60 to 70 and the east walls y 62 to 75, then
            // after both directions top is 70 and bottom is 62.
            top = Math.min(top, lineTop);
            bottom = Math.max(bottom, lineBottom);
        }

        return new int[]{bottom, top};
    }

    /** A wall is any block that is not air and that the fill does not match. */
    private static boolean isWall(ServerLevel level, BlockPos pos, Predicate<BlockInWorld> matches) {
        // Air never counts as wall, so a non-matching air block on the line marks only its own
        // height and does not extend the column.
        return !level.m_8055_(pos).m_60795_() && !matches.test(new BlockInWorld(level, pos, true));
    }

}
