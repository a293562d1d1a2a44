/*
 * Registers two operator-only subcommands under /aa debug. darkwatereffect true|false sends the
 * calling player a dark-water packet through AbyssalNetwork, has HullbreakerRadar report the
 * hullbreakers near them while the effect is off, and confirms it with a translated
 * message. stacklight prints the caller's stack-light state from StackLightBridge, followed by the
 * stack seals of the caller's level. Both need a player as the source, and the player lookup
 * throws a syntax exception when the source is not one.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerRadar;
import com.lorrato.abyssalascentcore.depth.stack.StackLightBridge;
import com.lorrato.abyssalascentcore.depth.stack.StackSeal;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DarkWaterEffectCommand {

  @SubscribeEvent
  public static void onRegisterCommands(RegisterCommandsEvent event) {
    event.getDispatcher().register(Commands.m_82127_("aa")
        .then(Commands.m_82127_("debug")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("darkwatereffect")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("true").executes(context -> run(context, false)))
                .then(Commands.m_82127_("false").executes(context -> run(context, true))))
            .then(Commands.m_82127_("stacklight")
                .executes(DarkWaterEffectCommand::stackLight))));
  }

  /** Prints the stack light state for the player and the stack seals of their level. */
  private static int stackLight(CommandContext<CommandSourceStack> context)
      throws CommandSyntaxException {
    // Fails the command with a syntax exception when the source is not a player, for example the
    // console.
    ServerPlayer serverPlayer = context.getSource().m_81375_();
    for (String line : StackLightBridge.describe(serverPlayer)) {
      context.getSource().m_288197_(() -> Component.m_237113_(line), false);
    }
    // The seal lines come after the player's light lines and cover the player's current level
    // only.
    for (String line : StackSeal.describe(serverPlayer.m_284548_())) {
      context.getSource().m_288197_(() -> Component.m_237113_(line), false);
    }
    return 1;
  }

  /**
   * Sends the disabled flag to the calling player alone; no other client gets the packet.
   */
  private static int run(CommandContext<CommandSourceStack> context, boolean disabled)
      throws CommandSyntaxException {
    ServerPlayer serverPlayer = context.getSource().m_81375_();
    AbyssalNetwork.sendDarkWaterTo(serverPlayer, disabled);
    HullbreakerRadar.watch(serverPlayer, disabled);
    // The message key depends on the same flag that was sent, so the chat text always matches the
    // packet.
    context.getSource().m_288197_(
        () -> Component.m_237115_(disabled
            ? "message.abyssalascentcore.darkwater_disabled"
            : "message.abyssalascentcore.darkwater_enabled"),
        false);
    return 1;
  }
}
