/*
 * Registers the zonelayers node under /aa debug, gated only by the debug node's source check with
 * argument 2, which the reset child inherits. Report lines come from ZoneLayerStats for the
 * source's level.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayerStats;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * {@code /aa debug zonelayers} -- prints the {@link ZoneLayerStats} report for this level to chat
 * and to the log. {@code reset} resets those stats.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ZoneLayersCommand {

    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(
                                Commands.m_82127_("debug")
                                        .requires(source -> source.m_6761_(2))
                                        .then(
                                                Commands.m_82127_("zonelayers")
                                                        .executes(context -> report(context.getSource()))
                                                        .then(
                                                                Commands.m_82127_("reset")
                                                                        .executes(context -> reset(context.getSource()))
                                                        )
                                        )
                        )
        );
    }

    private static int report(CommandSourceStack source) {
        // Each line goes to chat as its own message and to the log with the [zonelayers] prefix,
        // so the same report can be found in both.
        var lines = ZoneLayerStats.report(source.m_81372_());
        for (var line : lines) {
            source.m_288197_(() -> Component.m_237113_(line), false);
            // also to the log
            LOGGER.info("[zonelayers] {}", line);
        }
        // The result is the number of report lines, which is 0 when the report is empty.
        return lines.size();
    }

    private static int reset(CommandSourceStack source) {
        // Only clears the stats; the confirmation is a translatable message, not a report.
        ZoneLayerStats.reset();
        source.m_288197_(
                () -> Component.m_237115_("message.abyssalascentcore.zonelayers_reset"),
                false
        );
        // Always returns 1 once the reset has run.
        return 1;
    }
}
