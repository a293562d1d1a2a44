/*
 * On the client, inserts the lore of a smasher variant under the item's name when the item is one.
 */
package com.lorrato.abyssalascentcore.client.item.quarry;

import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariant;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Puts a smasher variant's lore under the item's name. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class QuarryTooltips {

	private QuarryTooltips() {}

	@SubscribeEvent
	public static void onTooltip(ItemTooltipEvent event) {
		// A null here means the item is no smasher variant, and its tooltip is left as it is.
		SmasherVariant variant = SmasherVariants.ofItem(event.getItemStack().m_41720_());
		if (variant == null) {
			return;
		}
		// The lore is inserted as a block at index 1, or at 0 when the tooltip is empty, so it
		// keeps its own line order.
		event.getToolTip().addAll(Math.min(1, event.getToolTip().size()), variant.lore());
	}
}
