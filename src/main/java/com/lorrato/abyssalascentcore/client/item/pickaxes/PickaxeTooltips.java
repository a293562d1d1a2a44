/*
 * Adds one gray line to a pickaxe's tooltip for each level it breaks through, in list order,
 * directly under the name. MiningRules supplies the levels and LevelNames names them.
 */
package com.lorrato.abyssalascentcore.client.item.pickaxes;

import com.lorrato.abyssalascentcore.mining.MiningRules;
import com.lorrato.abyssalascentcore.util.LevelNames;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lists, on a pickaxe's tooltip, which levels that pickaxe breaks through, just below the name.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public class PickaxeTooltips {

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        List<ResourceLocation> levels = LevelNames.reach(MiningRules.levelsFor(event.getItemStack()));

        // Index 1 sits just below the name, and Math.min drops it to 0 for an empty tooltip so add
        // cannot go out of range. Incrementing at keeps the lines in order, and an empty level
        // list adds nothing.
        int at = Math.min(1, event.getToolTip().size());
        for (ResourceLocation level : levels) {
            event.getToolTip().add(at++, Component
                    .m_237110_("tooltip.abyssalascentcore.breaks_through", LevelNames.of(level))
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
