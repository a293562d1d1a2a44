/*
 * Registers the operator-only /aa debug bosstest command tree and carries out its four
 * subcommands. start and stop pass their work to BossTestBots, but only after checking that the
 * fake-player mod is loaded. cooldowns switches the global flag in BossCooldowns. status reads the
 * boss state from BossScaling and BossCooldowns for every scaled boss near the caller, then adds
 * the fighter lines from BossTestBots. Each handler returns a count or 1 as its command result,
 * and 0 when it refuses.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.debug.BossTestBots;
import com.lorrato.abyssalascentcore.pack.bosses.BossCooldowns;
import com.lorrato.abyssalascentcore.pack.bosses.BossScaling;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Boss-fight test tooling; starting and stopping fighters needs the Advanced Fake Players mod:
 *
 * <ul>
 *   <li>{@code /aa debug bosstest start <count> [immortal]|stop} — spawn fighters for testing the
 *       multi-player scaling, or remove them;
 *   <li>{@code /aa debug bosstest status} — per nearby scaled boss: health, extra players fought
 *       and around now, and the cooldown reduction in force, plus the fighters;
 *   <li>{@code /aa debug bosstest cooldowns true|false} — toggle the cooldown scaling.
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BossTestCommand {

  /** Radius of the {@code status} scan around the caller. */
  private static final double STATUS_RADIUS = 96.0;

  /**
   * Holds only static handlers, so it is never instantiated.
   */
  private BossTestCommand() {
  }

  /**
   * Runs on the Forge bus each time commands are registered. It builds the tree in one pass, and
   * the permission-level-2 requirement on the debug node covers every bosstest branch below it.
   */
  @SubscribeEvent
  public static void onRegisterCommands(RegisterCommandsEvent event) {
    // The optional immortal literal hangs under count, so "start 5" runs start(…, false) and
    // "start 5 immortal" runs start(…, true). The integer argument rejects counts outside 1 to 20
    // before any handler runs.
    event.getDispatcher().register(Commands.m_82127_("aa")
        .then(Commands.m_82127_("debug")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("bosstest")
                .then(Commands.m_82127_("start")
                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 20))
                        .executes(context -> start(context, false))
                        .then(Commands.m_82127_("immortal")
                            .executes(context -> start(context, true)))))
                .then(Commands.m_82127_("stop")
                    .executes(BossTestCommand::stop))
                .then(Commands.m_82127_("status")
                    .executes(BossTestCommand::status))
                .then(Commands.m_82127_("cooldowns")
                    .then(Commands.m_82129_("on", BoolArgumentType.bool())
                        .executes(BossTestCommand::cooldowns))))));
  }

  /** Spawns the requested number of fake fighters, optionally immortal. */
  private static int start(CommandContext<CommandSourceStack> context, boolean immortal) {
    CommandSourceStack source = context.getSource();
    // Checked before BossTestBots is touched, so nothing from that class runs when the mod is
    // absent; the failure message goes back to the caller and the command reports 0.
    if (!ModList.get().isLoaded("advancedfakeplayers")) {
      source.m_81352_(Component.m_237113_(
          "The Advanced Fake Player mod is not installed."));
      return 0;
    }
    int count = IntegerArgumentType.getInteger(context, "count");
    // The feedback and the return value use what BossTestBots reports as made, not the requested
    // count.
    int made = BossTestBots.start(source, count, immortal);
    // The true flag also broadcasts the message to other operators.
    source.m_288197_(() -> Component.m_237113_(made + " fighter(s) incoming"
        + (immortal ? " (immortal)" : "")), true);
    return made;
  }

  /** Removes the fighters again. */
  private static int stop(CommandContext<CommandSourceStack> context) {
    if (!ModList.get().isLoaded("advancedfakeplayers")) {
      context.getSource().m_81352_(Component.m_237113_(
          "The Advanced Fake Player mod is not installed."));
      return 0;
    }
    // Removal is server-wide, since it takes the server rather than the caller's position or
    // level.
    BossTestBots.stop(context.getSource().m_81377_());
    context.getSource().m_288197_(() -> Component.m_237113_("Fighters removed."), true);
    return 1;
  }

  /** Toggles the cooldown scaling. */
  private static int cooldowns(CommandContext<CommandSourceStack> context) {
    boolean on = BoolArgumentType.getBool(context, "on");
    // A global toggle: it changes the flag for every boss, not only those near the caller.
    BossCooldowns.setEnabled(on);
    context.getSource().m_288197_(
        () -> Component.m_237113_("Boss cooldown scaling " + (on ? "on" : "off")), true);
    return 1;
  }

  /** Reports the nearby bosses and the scaling in force, plus the fighters. */
  private static int status(CommandContext<CommandSourceStack> context) {
    CommandSourceStack source = context.getSource();
    // The box starts as a single point at the caller and is grown by 96 in every direction, so the
    // scan is a 192-block cube rather than a sphere. Only entities that BossScaling reports as
    // scaled pass the filter.
    List<LivingEntity> nearby = source.m_81372_().m_6443_(LivingEntity.class,
        new AABB(source.m_81371_(), source.m_81371_()).m_82400_(STATUS_RADIUS),
        BossScaling::isScaled);
    for (LivingEntity boss : nearby) {
      // The live count of extra players is fed both to the report and, through effective and
      // rounding, to the cooldown reduction shown.
      int players = BossScaling.extraPlayers(boss);
      // Locale.ROOT keeps the decimal point a dot whatever the server's locale is. The reduction
      // is a fraction multiplied by 100, so a reduction of 0.25 prints as "25.0% shorter".
      String report = String.format(Locale.ROOT,
          "%s: %.0f/%.0f health (%d extra fought), %d extra player(s) around now,"
              + " cooldowns %.1f%% shorter (%s)",
          boss.m_6095_().m_20676_().getString(),
          boss.m_21223_(), boss.m_21233_(), BossScaling.extraFought(boss), players,
          BossCooldowns.reduction((int) Math.round(BossScaling.effective(players))) * 100,
          BossCooldowns.enabled() ? "on" : "off");
      source.m_288197_(() -> Component.m_237113_(report), false);
    }
    // Without this line an empty scan would print nothing about bosses at all.
    if (nearby.isEmpty()) {
      source.m_288197_(
          () -> Component.m_237113_("No scaled boss within " + (int) STATUS_RADIUS + " blocks."),
          false);
    }
    // The fighter lines are printed whether or not any boss was found.
    for (String line : BossTestBots.describe(source.m_81377_())) {
      source.m_288197_(() -> Component.m_237113_(line), false);
    }
    // The result is the number of bosses reported, so it is 0 when the scan finds none.
    return nearby.size();
  }
}
