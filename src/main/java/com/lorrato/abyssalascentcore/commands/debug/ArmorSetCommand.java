/*
 * Registers /aa debug armor behind permission level 2 with two forms. A single word either lists a
 * dimension's set keys or, when it is not a dimension id, is handed to give as a full set key. A
 * dimension plus a set name looks the set up inside that dimension only. give resolves a key to
 * its tier and piece map in ArmorTiers, hands each piece that has stats to the player through
 * KitCommand.give, and reports summed and averaged stats.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.pack.armor.ArmorTiers;
import com.lorrato.abyssalascentcore.pack.reforge.CommonReforge;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * /aa debug armor <dimension> [set] — gives the caller every piece of an armor set,
 * reforged when Tiered is loaded, or lists a dimension's sets.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArmorSetCommand {
    private static final String REFORGE_MOD = "tiered";

    private ArmorSetCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("aa")
                .then(Commands.m_82127_("debug")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("armor")
                                .then(Commands.m_82129_("dimension", ResourceLocationArgument.m_106984_())
                                        .suggests((context, builder) -> {
                                            // Both dimension ids and set keys are suggested
                                            // because dimensionOrSet accepts either in this
                                            // position.
                                            ArmorTiers.dimensions().forEach(builder::suggest);
                                            allSets().forEach(builder::suggest);
                                            return builder.buildFuture();
                                        })
                                        .executes(ArmorSetCommand::dimensionOrSet)
                                        .then(Commands.m_82129_("set", StringArgumentType.greedyString())
                                                .suggests((context, builder) -> {
                                                    // For a first argument that is not a dimension id,
                                                    // indexOf returns -1 and no set names are offered.
                                                    int tier = ArmorTiers.dimensions()
                                                            .indexOf(ResourceLocationArgument.m_107011_(context,
                                                                    "dimension").toString());

                                                    if (tier >= 0) {
                                                        ArmorTiers.setKeys(tier).forEach(builder::suggest);
                                                    }

                                                    return builder.buildFuture();
                                                })
                                                .executes(context -> giveIn(context,
                                                        ResourceLocationArgument.m_107011_(context, "dimension").toString(),
                                                        StringArgumentType.getString(context, "set").trim().toLowerCase(Locale.ROOT))))))));
    }

    /** Every set key of every dimension, for the shortened /aa debug armor <set> form. */
    private static List<String> allSets() {
        List<String> all = new ArrayList<>();

        for (int tier = 0; tier < ArmorTiers.dimensions().size(); tier++) {
            all.addAll(ArmorTiers.setKeys(tier));
        }

        return all;
    }

    /** A dimension id lists that dimension's sets; anything else is given as a set key. */
    private static int dimensionOrSet(CommandContext<CommandSourceStack> context) {
        // The argument is a ResourceLocation, so a word typed without a namespace comes back as
        // minecraft:word and must match in that exact form.
        String word = ResourceLocationArgument.m_107011_(context, "dimension").toString();
        int tier = ArmorTiers.dimensions().indexOf(word);

        if (tier < 0) {
            // Anything that is not a dimension id goes to give, which reports it as unknown when
            // ArmorTiers.tierOf returns a negative tier.
            return give(context, word);
        }

        context.getSource().m_288197_(() -> Component.m_237110_(
                "message.abyssalascentcore.armorset.list", word, String.join(", ", ArmorTiers.setKeys(tier))), false);
        return 1;
    }

    private static int giveIn(CommandContext<CommandSourceStack> context, String dimension, String text) {
        // text arrives trimmed and lower-cased from the greedy set argument.
        int tier = ArmorTiers.dimensions().indexOf(dimension);

        if (tier < 0) {
            context.getSource().m_81352_(Component.m_237110_(
                    "message.abyssalascentcore.armorset.unknown_dimension", dimension));
            return 0;
        }

        for (String key : ArmorTiers.setKeys(tier)) {
            // A key matches in full or by the part after its first colon, so for key a:b both a:b
            // and b match. A key without a colon gives indexOf -1, and substring(0) is the whole
            // key. The first match in setKeys order wins.
            if (key.equals(text) || key.substring(key.indexOf(':') + 1).equals(text)) {
                return give(context, key);
            }
        }

        context.getSource().m_81352_(Component.m_237110_("message.abyssalascentcore.armorset.unknown", text));
        return 0;
    }

    private static int give(CommandContext<CommandSourceStack> context, String key) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_230896_();
        int tier = ArmorTiers.tierOf(key);

        // A source that yields no player gets the same unknown message as a bad key.
        if (player == null || tier < 0) {
            source.m_81352_(Component.m_237110_("message.abyssalascentcore.armorset.unknown", key));
            return 0;
        }

        // The set is found by position: the key's index in setKeys is used as the index into
        // sets(tier), so both lists must stay in the same order.
        Map<EquipmentSlot, Item> pieces = ArmorTiers.sets(tier).get(ArmorTiers.setKeys(tier).indexOf(key));
        double armor = 0;
        double toughness = 0;
        double knockback = 0;
        double mana = 0;
        int counted = 0;

        for (Item piece : pieces.values()) {
            ArmorTiers.Stats stats = ArmorTiers.stats(piece);

            // Pieces without stats are neither counted nor given.
            if (stats == null) {
                continue;
            }

            armor += stats.armor();
            toughness += stats.toughness();
            knockback += stats.knockback();
            mana += stats.mana();
            counted++;
            ItemStack stack = new ItemStack(piece);

            // When REFORGE_MOD is not loaded, the stack is given as a plain new ItemStack.
            if (ModList.get().isLoaded(REFORGE_MOD)) {
                CommonReforge.apply(stack);
            }

            KitCommand.give(player, stack);
        }

        // Armor and mana are totals, while toughness and knockback are divided by the pieces that have stats;
        // four pieces of toughness 2.0 give 8.0 / 4 and print 2.00.
        String summary = String.format(Locale.ROOT, "%.1f armor, %.2f toughness each, %.3f knockback resistance each, %.0f mana",
                armor, toughness / Math.max(counted, 1), knockback / Math.max(counted, 1), mana);
        source.m_288197_(() -> Component.m_237110_("message.abyssalascentcore.armorset.done", key,
                ArmorTiers.dimensions().get(tier), summary), true);
        return 1;
    }
}
