/*
 * Rewrites the tooltip of a glide-only wing item. It drops one added line, replaces the set line
 * with this mod's own text and inserts a glide-only note under the name.
 */
package com.lorrato.abyssalascentcore.client.item.wings;

import com.lorrato.abyssalascentcore.pack.rules.GlideOnlyWings;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Edits a glide-only wing's tooltip: takes out the passive line, renames the set line, and adds a
 * glide-only note below the name. Lines are matched on their translation key rather than their text.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class GlideOnlyTooltips {

	/**
	 * The line removed from the tooltip.
	 */
	private static final String REMOVED_LINE = "item.traveloptics.forlorn_harbinger.tooltip.passive";
	private static final String SET_LINE = "item.traveloptics.forlorn_harbinger.tooltip1";

	private GlideOnlyTooltips() {}

	@SubscribeEvent
	public static void onTooltip(ItemTooltipEvent event) {
		if (!GlideOnlyWings.isGlideOnly(event.getItemStack())) {
			return;
		}
		// Removing first keeps index 1 under the name for the note. Renaming before the note is
		// added means the note is never checked.
		event.getToolTip().removeIf(GlideOnlyTooltips::isAddedLine);
		event.getToolTip().replaceAll(GlideOnlyTooltips::renameSet);
		event.getToolTip().add(Math.min(1, event.getToolTip().size()),
				Component.m_237115_("tooltip.abyssalascentcore.glide_only").m_130940_(ChatFormatting.GRAY));
	}

	private static boolean isAddedLine(Component line) {
		// Only translatable lines carry a key, so plain text lines never match.
		return line.m_214077_() instanceof TranslatableContents contents
				&& REMOVED_LINE.equals(contents.m_237508_());
	}

	private static Component renameSet(Component line) {
		// A matching line is swapped for a fresh translatable component, so the original's style
		// and arguments are not carried over.
		return line.m_214077_() instanceof TranslatableContents contents
				&& SET_LINE.equals(contents.m_237508_())
				? Component.m_237115_("tooltip.abyssalascentcore.harbinger_set") : line;
	}
}
