/*
 * Gives testers two operator-only subcommands that change their own Dinopedia: discover_all
 * records every entry that DinopediaEntries lists as available, and reset empties it. Both end in
 * told, which sends the player's full Dinopedia state through AbyssalNetwork and fires the
 * "dinopedia_recorded" quest hook, so the client and the quest logic see the change straight away.
 * Both need a player as the caller.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.items.dinopedia.Dinopedia;
import com.lorrato.abyssalascentcore.items.dinopedia.DinopediaEntries;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.pack.rules.QuestHooks;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dinopedia command group ({@code /aa debug dinopedia ...}): lets a tester fill or empty their own
 * Dinopedia.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DinopediaCommand {

  @SubscribeEvent
  public static void onRegisterCommands(RegisterCommandsEvent event) {
    event.getDispatcher().register(Commands.m_82127_("aa")
        .then(Commands.m_82127_("debug")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("dinopedia")
                .then(Commands.m_82127_("discover_all")
                    .executes(context -> discoverAll(context.getSource())))
                .then(Commands.m_82127_("reset")
                    .executes(context -> reset(context.getSource())))
            )
        )
    );
  }

  /** Discovers every available entry for the caller. */
  private static int discoverAll(CommandSourceStack source) throws CommandSyntaxException {
    // Throws a syntax exception when the command is not run by a player.
    ServerPlayer player = source.m_81375_();
    int added = 0;
    for (DinopediaEntries.Entry entry : DinopediaEntries.available()) {
      // Only discoveries that Dinopedia.discover reports as new add to the count, so a second run
      // on a full Dinopedia counts 0.
      if (Dinopedia.discover(player, entry.entity())) {
        added++;
      }
    }
    // Syncs and fires the quest hook even when nothing new was added.
    told(player);
    // The lambda needs an effectively final copy, because added changed inside the loop.
    int total = added;
    source.m_288197_(() -> Component.m_237110_(
        "message.abyssalascentcore.dinopedia_discovered", total), false);
    // The command result is the number of newly discovered entries.
    return added;
  }

  /** Empties the caller's Dinopedia. */
  private static int reset(CommandSourceStack source) throws CommandSyntaxException {
    ServerPlayer player = source.m_81375_();
    Dinopedia.clear(player);
    // Sent after clearing, so the client receives the now empty state.
    told(player);
    source.m_288197_(() -> Component.m_237115_(
        "message.abyssalascentcore.dinopedia_reset"), false);
    return 1;
  }

  /** Sends the updated Dinopedia to the client and fires the quest event. */
  private static void told(ServerPlayer player) {
    // Sends the whole Dinopedia and its notes, with an empty optional and false as the extra
    // arguments, so no single entry is singled out.
    AbyssalNetwork.sendDinopedia(player, Dinopedia.of(player), Dinopedia.notes(player),
        Optional.empty(), false);
    // Fires on reset too, not only on discovery.
    QuestHooks.happened(player, "dinopedia_recorded");
  }
}
