/*
 * Registers the operator-only debug commands under /aa debug parallel and routes each one to the
 * parallel-ticking, sweep, trial, inline-cost and level-stress helpers. The whole tree is built
 * once, when commands are registered. Each leaf hands its parsed arguments, or the constants below
 * as defaults, to a private handler. Every reply line goes through say, so it reaches both the
 * sender and the server log. Starting a sweep first stops any single-type trial, while try off
 * reads and then stops both. Handlers return a count, or 1, on success and 0 when nothing was
 * started.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.compat.performance.parallel.InlineCost;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelEligibility;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelStats;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelSweep;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelTrial;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelStats;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelStress;
import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.synchronization.SuggestionProviders;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * {@code /aa debug parallel} — the report and controls for parallel entity
 * ticking and the level stress runs.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ParallelCommand {

    /**
     * Used only by say, so every line sent to chat is also written here with a [parallel] prefix.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Default most entities of a tried type that tick on worker threads each tick. */
    private static final int DEFAULT_TRIAL_MAX = 8;

    /** Default seconds a sweep watches each type. */
    private static final int DEFAULT_SWEEP_SECONDS = 10;

    /** Most loaded types the listing sends, so it never overflows chat. */
    private static final int LIST_ROWS = 30;

    /** Most lines the inline-cost table sends. */
    private static final int INLINE_ROWS = 25;
    /** Default length of a level stress run, in seconds. */
    private static final int DEFAULT_STRESS_SECONDS = 60;

    /**
     * The single permission check on the debug node (level 2) covers every parallel subcommand
     * below it. The third stress argument encodes the spell mode: 0 for bare stress or stress with
     * seconds, 1 for spells and 2 for spells-all. Stress seconds are bounded 5 to 600 and the try
     * max 1 to 64, so handlers never see values outside those ranges. The entity argument is a
     * registry resource argument resolved against the event's build context.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(Commands.m_82127_("debug")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82127_("parallel")
                                        .executes(ParallelCommand::report)
                                        .then(Commands.m_82127_("levels")
                                                .executes(ParallelCommand::levels)
                                                .then(Commands.m_82127_("stress")
                                                        .executes(ctx -> stress(
                                                                ctx, DEFAULT_STRESS_SECONDS, 0))
                                                        .then(Commands.m_82129_("seconds",
                                                                        IntegerArgumentType.integer(
                                                                                5, 600))
                                                                .executes(ctx -> stress(ctx,
                                                                        IntegerArgumentType.getInteger(
                                                                                ctx, "seconds"), 0))
                                                                .then(Commands.m_82127_("spells")
                                                                        .executes(ctx -> stress(ctx,
                                                                                IntegerArgumentType
                                                                                        .getInteger(ctx,
                                                                                                "seconds"),
                                                                                1)))
                                                                .then(Commands.m_82127_("spells-all")
                                                                        .executes(ctx -> stress(ctx,
                                                                                IntegerArgumentType
                                                                                        .getInteger(ctx,
                                                                                                "seconds"),
                                                                                2))))))
                                        .then(Commands.m_82127_("reset")
                                                .executes(ParallelCommand::reset))
                                        .then(Commands.m_82127_("inline")
                                                .executes(ParallelCommand::inline)
                                                .then(Commands.m_82127_("start")
                                                        .executes(ctx -> inlineSwitch(
                                                                ctx, true)))
                                                .then(Commands.m_82127_("stop")
                                                        .executes(ctx -> inlineSwitch(
                                                                ctx, false))))
                                        .then(Commands.m_82127_("list")
                                                .executes(ParallelCommand::list))
                                        .then(Commands.m_82127_("try")
                                                .then(sweepNode("all", false))
                                                .then(sweepNode("modded", true))
                                                .then(Commands.m_82127_("off")
                                                        .executes(ParallelCommand::tryOff))
                                                .then(Commands.m_82127_("status")
                                                        .executes(ParallelCommand::tryStatus))
                                                .then(Commands.m_82129_("entity",
                                                                ResourceArgument.m_247102_(
                                                                        event.getBuildContext(),
                                                                        Registries.f_256939_))
                                                        .suggests(SuggestionProviders
                                                                .f_121645_)
                                                        .executes(ctx -> tryType(
                                                                ctx, DEFAULT_TRIAL_MAX))
                                                        .then(Commands.m_82129_("max",
                                                                        IntegerArgumentType.integer(
                                                                                1, 64))
                                                                .executes(ctx -> tryType(ctx,
                                                                        IntegerArgumentType.getInteger(
                                                                                ctx, "max")))))))));
    }

    /** A {@code try} sweep node, with optional seconds per type and max per tick. */
    private static LiteralArgumentBuilder<CommandSourceStack>
            sweepNode(String name, boolean moddedOnly) {
        // all and modded share this shape and differ only in the moddedOnly flag. The bare form
        // uses 10 s per type and 8 per tick. max is nested under seconds, so it can only be given
        // after seconds is given, for example try modded 5 16.
        return Commands.m_82127_(name)
                .executes(ctx -> sweep(ctx, DEFAULT_SWEEP_SECONDS, DEFAULT_TRIAL_MAX, moddedOnly))
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 300))
                        .executes(ctx -> sweep(ctx, IntegerArgumentType.getInteger(
                                ctx, "seconds"), DEFAULT_TRIAL_MAX, moddedOnly))
                        .then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 64))
                                .executes(ctx -> sweep(ctx, IntegerArgumentType.getInteger(
                                        ctx, "seconds"), IntegerArgumentType.getInteger(
                                        ctx, "max"), moddedOnly))));
    }

    /** Stop any trial and start sweeping the loaded mob types. */
    private static int sweep(CommandContext<CommandSourceStack> ctx, int seconds, int max,
                             boolean moddedOnly) {
        CommandSourceStack source = ctx.getSource();
        // A single-type trial is stopped before the sweep starts, so this command never leaves the
        // two started together.
        ParallelTrial.stop();
        // The sender entity's m_20148_ value is passed, or null when the source has no entity,
        // such as the server console. The return value is the number of types the sweep will
        // visit.
        int types = ParallelSweep.start(source.m_81377_(),
                source.m_81373_() == null ? null : source.m_81373_().m_20148_(),
                seconds, max, moddedOnly);
        // Zero means no loaded mob matched the filter, so nothing is running. Returning 0 marks
        // the command as failed.
        if (types == 0) {
            say(ctx, "no " + (moddedOnly ? "modded " : "") + "mobs are loaded to try; "
                    + "stand where they are, then run it again");
            return 0;
        }
        // The total is only an estimate of types times seconds: 12 types at 10 s each gives about
        // 120 s. The command result is the number of types.
        say(ctx, "sweeping " + types + " mob types, about " + (types * seconds)
                + " s in all. Watch each as it is named; failures are told here and in the "
                + "log; /aa debug parallel try status shows progress, try off stops. "
                + "Send the log when it says done.");
        return types;
    }

    /** Send one line to the command sender and to the log. */
    private static void say(CommandContext<CommandSourceStack> ctx, String line) {
        // The text is passed as an argument to one translation key, so the client's language file
        // decides how the line is wrapped. The message is built lazily through the supplier.
        ctx.getSource().m_288197_(
                () -> Component.m_237110_("message.abyssalascentcore.parallel_line", line),
                false);
        // Every line is logged even if the chat line is not seen. The sweep message relies on this
        // when it asks for the log.
        LOGGER.info("[parallel] {}", line);
    }

    /** Send the parallel report, then the level report. */
    private static int report(CommandContext<CommandSourceStack> ctx) {
        // Parallel lines come first, then level lines. The result is 1 whatever the reports
        // contain, even when they are empty.
        for (String line : ParallelStats.report()) say(ctx, line);
        for (String line : LevelStats.report()) say(ctx, line);
        return 1;
    }

    /** Start a level stress run for {@code seconds} seconds. */
    private static int stress(CommandContext<CommandSourceStack> ctx, int seconds, int spells) {
        // A false return means a run is already active. The new request is then dropped, with its
        // seconds and spell mode ignored.
        if (!LevelStress.start(ctx.getSource(), seconds, spells)) {
            say(ctx, "a stress run is already going");
            return 0;
        }
        // The spell sentence depends on the mode. 0 adds nothing, 1 says terrain-changing and
        // place-changing spells are left out, and 2 says every spell is cast.
        say(ctx, "stressing the levels for " + seconds + " s: every level reads, writes, loads, "
                + "adds and sends entities across into other levels that have players."
                + (spells > 0 ? " Load-test bots also cast random Iron's spells"
                + (spells > 1 ? " (every spell, including terrain-changing and place-changing "
                        + "ones)." : " (not the terrain-changing or place-changing ones).") : "")
                + " Needs players in two or more dimensions (run the load test first). The result is said here "
                + "and logged as [levelstress] when it ends.");
        return 1;
    }

    /** Send the level report. */
    private static int levels(CommandContext<CommandSourceStack> ctx) {
        for (String line : LevelStats.report()) say(ctx, line);
        return 1;
    }

    /** Send the slowest entity ticks left on the level thread. */
    private static int inline(CommandContext<CommandSourceStack> ctx) {
        // At most 25 lines are requested. Timing has to have been turned on with inline start for
        // there to be anything to read.
        for (String line : InlineCost.report(INLINE_ROWS)) say(ctx, line);
        return 1;
    }

    /** Start or stop the inline-cost timing. */
    private static int inlineSwitch(CommandContext<CommandSourceStack> ctx, boolean start) {
        // This only toggles timing; the results are read separately through the bare inline
        // command.
        if (start) InlineCost.start();
        else InlineCost.stop();
        say(ctx, start
                ? "timing the entity ticks that stay on the level thread; run "
                        + "/aa debug parallel inline to read it"
                : "timing stopped");
        return 1;
    }

    /** Clear the parallel and level reports without reading them. */
    private static int reset(CommandContext<CommandSourceStack> ctx) {
        // Both reports are cleared together, so the next bare report starts from nothing for each.
        ParallelStats.reset();
        LevelStats.reset();
        // The reply uses its own translation key and does not go through say, so a reset leaves no
        // line in the log.
        ctx.getSource().m_288197_(() -> Component.m_237115_(
                "message.abyssalascentcore.parallel_reset"), false);
        return 1;
    }

    /** List the loaded entity types, most numerous first, with their eligibility. */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        // Every type currently loaded, with the reason taken from the first entity found.
        Map<ResourceLocation, int[]> counts = new HashMap<>();
        // Keyed like counts; holds the eligibility reason for the first entity seen of each type.
        Map<ResourceLocation, ParallelStats.Reason> reasons = new HashMap<>();
        // The distance is read once and reused for every explain call in the scan below.
        double distance = PerformanceConfig.parallelEntityPlayerDistance();
        // Every level the server holds is scanned, so the listing covers all dimensions together,
        // not just the sender's.
        for (ServerLevel level : ctx.getSource().m_81377_().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(
                        entity.m_6095_());
                // A one-element int array serves as a mutable counter, so each hit is an in-place
                // increment. Three zombies across two levels end at 3.
                counts.computeIfAbsent(id, k -> new int[1])[0]++;
                // putIfAbsent keeps the reason of the first entity visited. Later entities of the
                // same type may have other reasons, but those are not shown.
                reasons.putIfAbsent(id,
                        ParallelEligibility.explain(level, entity, distance));
            }
        }
        List<ResourceLocation> types = new ArrayList<>(counts.keySet());
        // Sorts by count, highest first. The sort is stable, but ties keep the HashMap's
        // unspecified order, so equal counts can swap between runs.
        types.sort((a, b) -> Integer.compare(counts.get(b)[0], counts.get(a)[0]));
        say(ctx, "Loaded entity types, most numerous first (the reason is for the first "
                + "one found; try one with /aa debug parallel try <type>):");
        // Only the first 30 types are sent. If nothing is loaded, only the header line goes out.
        for (ResourceLocation id : types.subList(0, Math.min(LIST_ROWS, types.size()))) {
            // The count is right-aligned in 6 columns and the id left-aligned in 45, followed by
            // the reason's text, for example "    12  minecraft:zombie" and then the padded
            // reason.
            say(ctx, String.format("  %6d  %-45s %s",
                    counts.get(id)[0], id, reasons.get(id)));
        }
        // The result is the number of distinct types found, which can be more than the 30 rows
        // shown.
        return types.size();
    }

    /** Start trying {@code entity} on worker threads. */
    private static int tryType(CommandContext<CommandSourceStack> ctx, int max) {
        CommandSourceStack source = ctx.getSource();
        ResourceLocation id;
        try {
            // Resolving the entity argument can throw, which the code treats as a type that cannot
            // be summoned. The error goes to the sender only, not to the log.
            id = ResourceArgument.m_247713_(ctx, "entity")
                    .m_205785_().m_135782_();
        } catch (CommandSyntaxException notSummonable) {
            source.m_81352_(Component.m_237110_(
                    "message.abyssalascentcore.parallel_line",
                    "that type cannot be summoned, so it cannot be tried"));
            return 0;
        }
        // Like a sweep, the trial receives the sender entity's m_20148_ value, or null when there
        // is no entity.
        ParallelTrial.start(source.m_81377_(),
                source.m_81373_() == null ? null : source.m_81373_().m_20148_(), id, max);
        // Only the namespace is checked: any id in the minecraft namespace gets the vanilla
        // warning appended.
        say(ctx, "trying " + id + ": up to " + max + " of them tick on worker threads each "
                + "tick. Watch them; /aa debug parallel try status shows failures, try off "
                + "stops. It stops itself if the type throws 5 times."
                + ("minecraft".equals(id.m_135827_())
                ? " This is a vanilla type: for a test only, the pack never does this on its own."
                : ""));
        return 1;
    }

    /** Stop any trial in progress and report what it found. */
    private static int tryOff(CommandContext<CommandSourceStack> ctx) {
        // Both statuses are read before anything is stopped, so the reply shows what each had
        // found up to now.
        say(ctx, ParallelSweep.status());
        say(ctx, ParallelTrial.status());
        ParallelSweep.stop();
        ParallelTrial.stop();
        say(ctx, "trial stopped");
        return 1;
    }

    /** Report a trial in progress, without stopping it. */
    private static int tryStatus(CommandContext<CommandSourceStack> ctx) {
        // Reads the same two statuses as try off but leaves both running.
        say(ctx, ParallelSweep.status());
        say(ctx, ParallelTrial.status());
        return 1;
    }
}
