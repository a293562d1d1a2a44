/*
 * Replaces the Fossils mod's fossil:dinopedia with this mod's DINOPEDIA item. Uses of the Fossils
 * book fail, both as item right-clicks at the highest priority and on entities. A main-hand
 * Dinopedia used on a creature known to DinopediaEntries records it through Dinopedia.discover.
 * FossilCondition and CavesCondition then note the target, and the updated entries and notes are
 * sent. Login sends the same data with no focused creature and fires the dinopedia_recorded quest
 * hook even when nothing new was recorded.
 */
package com.lorrato.abyssalascentcore.events.sync;

import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.items.dinopedia.CavesCondition;
import com.lorrato.abyssalascentcore.items.dinopedia.Dinopedia;
import com.lorrato.abyssalascentcore.items.dinopedia.DinopediaEntries;
import com.lorrato.abyssalascentcore.items.dinopedia.FossilCondition;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.pack.rules.QuestHooks;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Handles the Dinopedia: blocks the Fossils mod's own book, sends the player's entries on login, and
 * records creatures the Dinopedia is used on.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class DinopediaEvents {
	/** The Fossils mod's own dinopedia, which is blocked. */
	private static final ResourceLocation FOSSIL_DINOPEDIA = new ResourceLocation("fossil", "dinopedia");

	private DinopediaEvents() {}

	private static boolean isFossilsBook(ItemStack stack) {
		// Matches by the registry key of stack.m_41720_(), so no class from the Fossils mod is
		// referenced.
		return FOSSIL_DINOPEDIA.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
	}

	/**
	 * Block using the Fossils mod's book.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onFossilsBookUsed(PlayerInteractEvent.RightClickItem event) {
		if (isFossilsBook(event.getItemStack())) {
			// Giving FAIL as the cancellation result makes the blocked use report failure rather
			// than fall through to the item.
			event.setCancellationResult(InteractionResult.FAIL);
			event.setCanceled(true);
		}
	}

	/** Send the player's recorded entries on login. */
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			AbyssalNetwork.sendDinopedia(player, Dinopedia.of(player), Dinopedia.notes(player), Optional.empty(), false);
			QuestHooks.happened(player, "dinopedia_recorded");
		}
	}

	/**
	 * Using the Dinopedia on a creature with an entry records it:
	 * <ul>
	 * <li>the Fossils mod's book on an entity -> blocked.</li>
	 * <li>the Dinopedia on a creature with an entry -> the interaction is cancelled and, on the server,
	 * the creature is recorded and the player's entries are sent.</li>
	 * </ul>
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onInteract(PlayerInteractEvent.EntityInteract event) {
		// Checked before the hand filter, so the Fossils book is blocked in either hand.
		if (isFossilsBook(event.getItemStack())) {
			event.setCancellationResult(InteractionResult.FAIL);
			event.setCanceled(true);
			return;
		}
		// Main hand only: the off-hand fires its own second EntityInteract, which would run every
		// capture and advancement twice.
		if (event.getHand() != InteractionHand.MAIN_HAND) return;

		if (!event.getItemStack().m_150930_(AbyssalAscentItems.DINOPEDIA.get())) return;

		ResourceLocation creature = EntityType.m_20613_(event.getTarget().m_6095_());
		var entry = DinopediaEntries.find(creature);
		if (entry == null) return; // not a creature we record: let the book do what it does

		// Recorded creature: this interaction is handled here.
		event.setCancellationResult(InteractionResult.SUCCESS);
		event.setCanceled(true);
		// The cancel above applies on both sides, but recording runs only for a ServerPlayer when
		// m_5776_() is false.
		if (event.getLevel().m_5776_() || !(event.getEntity() instanceof ServerPlayer player)) return;

		// Only a true result from discover fires the quest hook and is sent as newlyRecorded; the
		// condition notes and the sync run on every use, including repeats.
		boolean newlyRecorded = Dinopedia.discover(player, creature);
		if (newlyRecorded) {
			QuestHooks.happened(player, "dinopedia_recorded");
		}
		FossilCondition.note(player, creature, event.getTarget());
		CavesCondition.note(player, creature, event.getTarget());
		// Optional.of(creature) names the entry this use concerns, unlike the empty Optional sent
		// on login.
		AbyssalNetwork.sendDinopedia(player, Dinopedia.of(player), Dinopedia.notes(player), Optional.of(creature), newlyRecorded);
	}

}
