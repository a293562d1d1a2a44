/*
 * Registers /aa debug cavespawns for sources with permission level 2. It prints the counted
 * outcomes of the cave-biome spawns as translatable chat lines: a header line, then one line per
 * outcome with its count, or a single "none" message when the map it gets is empty.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.pack.abyss.spawns.CaveBiomeSpawns;

import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Lets a tester report the counted cave-biome spawn outcomes. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class CaveSpawnsCommand {

    private CaveSpawnsCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // The handler takes only the command source, so the argument-free literal can call it
        // directly.
        event.getDispatcher().register(Commands.m_82127_("aa")
                .then(Commands.m_82127_("debug")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("cavespawns")
                                .executes(context -> report(context.getSource())))));
    }

    /** Prints each outcome taken from {@link CaveBiomeSpawns} with its count. */
    private static int report(CommandSourceStack source) {
        // The map is whatever CaveBiomeSpawns.takeOutcomes returns; nothing here clears or keeps
        // it.
        Map<CaveBiomeSpawns.Outcome, Integer> outcomes = CaveBiomeSpawns.takeOutcomes();
        // An empty map prints one "none" line and returns 0, with no header.
        if (outcomes.isEmpty()) {
            source.m_288197_(
                    () -> Component.m_237115_("message.abyssalascentcore.cave_spawns.none"),
                    false);
            return 0;
        }
        source.m_288197_(
                () -> Component.m_237115_("message.abyssalascentcore.cave_spawns.header"),
                false);
        // Every line uses the same translation key and passes it two arguments: a translated
        // outcome label and the count. The label key is the enum constant's name lowercased with
        // Locale.ROOT, so the key never depends on the server's language settings.
        outcomes.forEach((outcome, count) -> source.m_288197_(() -> Component.m_237110_(
                "message.abyssalascentcore.cave_spawns.line",
                new Object[]{Component.m_237115_("message.abyssalascentcore.cave_spawns."
                        + outcome.name().toLowerCase(Locale.ROOT)), count}), false));
        return 1;
    }
}
