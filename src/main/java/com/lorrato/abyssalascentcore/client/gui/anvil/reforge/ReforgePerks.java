/*
 * Derives sort keys and tooltip text for reforge ids from Reforged's tier data. ReforgeTargetList
 * sorts on isCommon, then rarityRank, then weight. rarityRank and weight both map an id Reforged
 * does not know to a value past every real one, so unknown ids sink to the bottom. lines builds
 * the hover tooltip from ReforgeButtonLabel.name plus one describe line for each distinct
 * modifier.
 */
package com.lorrato.abyssalascentcore.client.gui.anvil.reforge;

import com.stereowalker.tiered.Reforged;
import com.stereowalker.tiered.api.PotentialAttribute;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * The list's perks: each reforge's name, rarity rank and weight, and the modifiers it grants.
 */
public final class ReforgePerks {

    /** Rarity colours, highest rank first. */
    private static final List<ChatFormatting> RARITY_COLOURS = List.of(
            ChatFormatting.GOLD, ChatFormatting.LIGHT_PURPLE, ChatFormatting.DARK_PURPLE,
            ChatFormatting.AQUA, ChatFormatting.DARK_AQUA,
            ChatFormatting.BLUE, ChatFormatting.DARK_BLUE,
            ChatFormatting.GREEN, ChatFormatting.DARK_GREEN,
            ChatFormatting.YELLOW, ChatFormatting.WHITE,
            ChatFormatting.GRAY,   ChatFormatting.DARK_GRAY,
            ChatFormatting.RED,    ChatFormatting.DARK_RED);

    private ReforgePerks() {}

    /**
     * Where the reforge's colour sits in the rarity sequence. A colour it does not know sorts last.
     */
    public static int rarityRank(ResourceLocation id) {
        PotentialAttribute tier = Reforged.TIER_DATA.getTiers().get(id);
        TextColor colour = tier == null || tier.getStyle() == null ? null : tier.getStyle().m_131135_();
        // A missing tier, style or colour ranks 15, the list's size, which is one past the last
        // colour.
        if (colour == null) return RARITY_COLOURS.size();
        for (int i = 0; i < RARITY_COLOURS.size(); i++) {
            Integer rgb = RARITY_COLOURS.get(i).m_126665_();
            // Needs an exact RGB match, and the first hit wins: a GOLD tier ranks 0 and a DARK_RED
            // one ranks 14; any other colour falls through to 15.
            if (rgb != null && rgb == colour.m_131265_()) return i;
        }
        return RARITY_COLOURS.size();
    }

    /** Common reforges are told by their id path rather than the localised name. */
    public static boolean isCommon(ResourceLocation id) {
        // Matches a path such as "sword/common" but not a bare "common", which lacks the slash.
        return id.m_135815_().endsWith("/common");
    }

    /** The reforge's weight; an unknown id sorts last. */
    public static int weight(ResourceLocation id) {
        PotentialAttribute tier = Reforged.TIER_DATA.getTiers().get(id);
        // Integer.MAX_VALUE is only compared and never added to, so it cannot overflow.
        return tier == null ? Integer.MAX_VALUE : tier.getWeight();
    }

    /**
     * The tooltip lines for a reforge: its name, then each distinct modifier it grants in any
     * equipment slot.
     */
    public static List<Component> lines(ResourceLocation id) {
        List<Component> out = new ArrayList<>();
        Component name = ReforgeButtonLabel.name(id);
        // Without a known name, the raw id string heads the list, so the result is never empty.
        out.add(name != null ? name : Component.m_237113_(id.toString()));

        PotentialAttribute tier = Reforged.TIER_DATA.getTiers().get(id);
        if (tier == null) return out;

        // Each template is realized once per equipment slot, which can produce the same modifier
        // several times; the rendered string decides what counts as a duplicate.
        List<String> seen = new ArrayList<>();
        tier.getAttributes().forEach(template -> {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                template.realize((attribute, modifier) -> {
                    Component line = describe(attribute.m_22087_(), modifier);
                    if (!seen.contains(line.getString())) {
                        seen.add(line.getString());
                        out.add(line);
                    }
                }, slot);
            }
        });
        return out;
    }

    /** Round to the hundredth, then drop trailing zeros and a bare point. */
    private static String trimmed(double value) {
        String s = String.format("%+.2f", value);
        // For example, 2.5 gives "+2.50" and then "+2.5", while 3 goes "+3.00", "+3.0", "+3.",
        // "+3". The "." check stops trimming once the point is gone, so "+10" keeps its zero.
        while (s.contains(".") && (s.endsWith("0") || s.endsWith("."))) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /** "+2 Attack Damage", in blue for a gain and red for a loss — percents as whole numbers. */
    private static Component describe(String key, AttributeModifier modifier) {
        double amount = modifier.m_22218_();
        // Any operation other than addition is shown as a percent, so 0.15 reads "+15%" and -0.5
        // reads "-50%".
        boolean percent = modifier.m_22217_() != AttributeModifier.Operation.ADDITION;
        String value = percent
                ? String.format("%+.0f%%", amount * 100)
                : trimmed(amount);
        return Component.m_237113_(value + " ")
                .m_7220_(Component.m_237115_(key))
                .m_130940_(amount >= 0 ? ChatFormatting.BLUE : ChatFormatting.RED);
    }
}
