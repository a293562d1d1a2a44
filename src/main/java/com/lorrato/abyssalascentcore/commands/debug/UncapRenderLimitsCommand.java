/*
 * Registers /aa debug uncap_renderlimits_deepsea, which switches a global deep-sea render-limit
 * flag and pushes the new value to every client. The bare form flips the current value, and the
 * true and false children set it directly. Both the debug node and this node are gated by the same
 * source check with argument 2.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.debug.DeepSeaRenderLimits;
import com.lorrato.abyssalascentcore.depth.discovery.DeepSeaDistance;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "abyssalascentcore",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class UncapRenderLimitsCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(
                                Commands.m_82127_("debug")
                                        .requires(source -> source.m_6761_(2))
                                        .then(
                                                Commands.m_82127_("uncap_renderlimits_deepsea")
                                                        .requires(source -> source.m_6761_(2))
                                                        .executes(context -> run(context, !DeepSeaRenderLimits.uncapped()))
                                                        .then(
                                                                Commands.m_82127_("true")
                                                                        .executes(context -> run(context, true))
                                                        )
                                                        .then(
                                                                Commands.m_82127_("false")
                                                                        .executes(context -> run(context, false))
                                                        )
                                        )
                        )
        );
    }

    /**
     * The server flag is set first and the value is broadcast after, so clients receive the value
     * the server already holds.
     */
    private static int run(CommandContext<CommandSourceStack> context, boolean uncap) {
        DeepSeaRenderLimits.set(uncap);

        // DeepSeaDistance.restore runs only when uncapping; turning the flag off leaves it as it
        // is.
        if (uncap) {
            DeepSeaDistance.restore(context.getSource().m_81377_());
        }

        AbyssalNetwork.sendDeepSeaUncappedToAll(uncap);

        // Passes true where the zonelayers messages pass false; the message key follows the value
        // just set.
        context.getSource().m_288197_(
                () -> Component.m_237115_(
                        uncap
                                ? "message.abyssalascentcore.uncap_renderlimits_enabled"
                                : "message.abyssalascentcore.uncap_renderlimits_disabled"
                ),
                true
        );

        // Always reports a result of 1, whichever way the flag went.
        return 1;
    }
}
