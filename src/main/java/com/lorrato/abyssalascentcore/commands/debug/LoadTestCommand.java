/*
 * Registers the operator-only /aa debug loadtest command tree and sends its start, stop and report
 * subcommands to LoadTest and LoadTestStats. Start fails unless the advancedfakeplayers mod is
 * loaded and no test is running. It then passes the count and the optional settings to
 * LoadTest.start and reports how many bots came up. Stop and report both check LoadTest's running
 * state first, so they act only on a test that start left behind; stop also clears bots that are
 * still online after a test has ended. Each handler returns a count or 0, and Brigadier uses that
 * value as the command's result.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.debug.LoadTest;
import com.lorrato.abyssalascentcore.debug.LoadTestStats;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * The load test commands, driven by fake player bots from advancedfakeplayers.
 *
 * <p>Run them as an operator:
 * <pre>
 *   /aa debug loadtest start count [radius] [wander] [stack]
 *   /aa debug loadtest stop
 *   /aa debug loadtest report
 * </pre>
 * {@code count} bots (1 to 60) are spawned. {@code radius} defaults to {@value #DEFAULT_RADIUS},
 * {@code wander} to {@value #DEFAULT_WANDER}; {@code stack} decides whether the bots are spread
 * across several dimensions instead of all sitting in one.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LoadTestCommand {

    /**
     * Used when the radius argument is left out; the value lies inside the 8 to 5000 range that
     * the radius argument accepts.
     */
    private static final int DEFAULT_RADIUS = 300;
    /**
     * Used when wander is left out; the value is within the argument's 0 to 40 range.
     */
    private static final double DEFAULT_WANDER = 4.0;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Each optional argument node has its own executes, which fills any argument not typed
        // with its default. For example, /aa debug loadtest start 10 runs with radius 300, wander
        // 4.0 and stack false, and stack can only be given after both radius and wander.
        var start = Commands.m_82127_("start")
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 60))
                        .executes(ctx -> start(
                                ctx, DEFAULT_RADIUS, DEFAULT_WANDER, false))
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(8, 5000))
                                .executes(ctx -> start(
                                        ctx, IntegerArgumentType.getInteger(ctx, "radius"),
                                        DEFAULT_WANDER, false))
                                .then(Commands.m_82129_("wander", DoubleArgumentType.doubleArg(0.0, 40.0))
                                        .executes(ctx -> start(
                                                ctx, IntegerArgumentType.getInteger(ctx, "radius"),
                                                DoubleArgumentType.getDouble(ctx, "wander"), false))
                                        .then(Commands.m_82129_("stack", BoolArgumentType.bool())
                                                .executes(ctx -> start(
                                                        ctx, IntegerArgumentType.getInteger(ctx, "radius"),
                                                        DoubleArgumentType.getDouble(ctx, "wander"),
                                                        BoolArgumentType.getBool(ctx, "stack")))))));

        // The permission check sits on the debug node, so it covers start, stop and report alike.
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(Commands.m_82127_("debug")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("loadtest")
                                        .then(start)
                                        .then(Commands.m_82127_("stop")
                                                .executes(LoadTestCommand::stop))
                                        .then(Commands.m_82127_("report")
                                                .executes(LoadTestCommand::report)))));
    }

    private static int start(CommandContext<CommandSourceStack> ctx, int radius,
                             double wander, boolean stack) {
        CommandSourceStack source = ctx.getSource();
        // Without the bot mod no bot can spawn, so the command fails before LoadTest is touched.
        if (!ModList.get().isLoaded("advancedfakeplayers")) {
            source.m_81352_(Component.m_237115_("message.abyssalascentcore.loadtest_needs_mod"));
            return 0;
        }
        // Only one test can run at a time; a second start needs a stop first.
        if (LoadTest.running()) {
            source.m_81352_(Component.m_237115_("message.abyssalascentcore.loadtest_running"));
            return 0;
        }
        int requested = IntegerArgumentType.getInteger(ctx, "count");
        // LoadTest.start may spawn fewer bots than requested, and the shortfall is reported as
        // requested minus spawned; for example, 10 requested and 7 spawned reports 3 missing.
        int spawned = LoadTest.start(source, requested, radius, wander, stack);
        source.m_288197_(() -> Component.m_237110_("message.abyssalascentcore.loadtest_started",
                spawned, requested - spawned, radius,
                Component.m_237115_(stack ? "message.abyssalascentcore.loadtest_across_stack"
                        : "message.abyssalascentcore.loadtest_one_dimension"),
                LoadTest.dimensionsUsed()), true);
        // Returning spawned means a run where no bot came up gives a command result of 0, the same
        // as the failure paths.
        return spawned;
    }

    private static int stop(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Fails only when there is neither a running test nor any bot left online, so stop still
        // removes stray bots after a test has ended.
        if (!LoadTest.running() && LoadTest.botsOnline(source.m_81377_()) == 0) {
            source.m_81352_(Component.m_237115_("message.abyssalascentcore.loadtest_none"));
            return 0;
        }

        // The summary is sent only for a running test, and it is sent before LoadTest.stop ends
        // that test.
        if (LoadTest.running()) {
            source.m_288197_(LoadTestStats::summary, false);
        }
        int removed = LoadTest.stop(source.m_81377_());
        source.m_288197_(() -> Component.m_237110_("message.abyssalascentcore.loadtest_stopped", removed), true);
        return removed;
    }

    private static int report(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!LoadTest.running()) {
            source.m_81352_(Component.m_237115_("message.abyssalascentcore.loadtest_none"));
            return 0;
        }

        // The current figures for the server are sent first, then the summary.
        source.m_288197_(() -> LoadTestStats.current(source.m_81377_()), false);
        source.m_288197_(LoadTestStats::summary, false);
        return 1;
    }
}
