/*
 * Adds a new ScrollForgeSpells reload listener each time reload listeners are gathered, and sends
 * the loaded spells to clients on datapack sync. A non-null player in the sync event means a
 * single player is being synced, so only that player is sent the spells. A null player means a
 * sync for everyone, so every player returned by m_11314_() gets them.
 */
package com.lorrato.abyssalascentcore.events.sync;

import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForgeSpells;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Scroll forge spell event wiring: registers the datapack reload listener and sends the loaded spells
 * to clients on datapack sync, either to the one joining player or to everyone after a reload.
 */
public final class ScrollForgeSpellsEvents {
	private ScrollForgeSpellsEvents() {}

	@SubscribeEvent
	public static void onAddReloadListener(AddReloadListenerEvent event) {
		event.addListener(new ScrollForgeSpells());
	}

	@SubscribeEvent
	public static void onDatapackSync(OnDatapackSyncEvent event) {
		if (event.getPlayer() != null) {
			AbyssalNetwork.sendScrollForgeSpells(event.getPlayer());
		} else {
			event.getPlayerList().m_11314_().forEach(AbyssalNetwork::sendScrollForgeSpells);
		}
	}
}
