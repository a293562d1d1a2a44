/*
 * Registers the operator-only /aa debug oob_warp command: with no argument it shows the out of
 * bounds warp setting, and with the literal true or false it sets it, in both cases through
 * OutOfBounds keyed by the server.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.pack.abyss.OutOfBounds;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OobWarpCommand {

    /**
     * true and false are literal nodes rather than a boolean argument, so only those two exact
     * words are accepted.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(Commands.m_82127_("debug")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("oob_warp")
                                        .executes(ctx -> show(ctx.getSource()))
                                        .then(Commands.m_82127_("true")
                                                .executes(ctx -> set(ctx.getSource(), true)))
                                        .then(Commands.m_82127_("false")
                                                .executes(ctx -> set(ctx.getSource(), false)))))
        );
    }

    /**
     * Always returns 1, and the change is reported with the true flag, unlike the query in show.
     */
    private static int set(CommandSourceStack source, boolean enabled) {
        OutOfBounds.setEnabled(source.m_81377_(), enabled);
        source.m_288197_(() -> Component.m_237113_("Out of bounds warp " + (enabled ? "enabled" : "disabled")), true);
        return 1;
    }

    /**
     * The state is read once, before the message lambda is built, so the reply shows the value at
     * the time the command ran.
     */
    private static int show(CommandSourceStack source) {
        boolean enabled = OutOfBounds.enabled(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("Out of bounds warp is " + (enabled ? "enabled" : "disabled")), false);
        return 1;
    }
}
