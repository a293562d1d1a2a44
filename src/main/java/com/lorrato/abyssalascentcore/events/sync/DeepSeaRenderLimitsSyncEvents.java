/*
 * Keeps the deep sea render limit flag in step between server and client. Each server start sets
 * it to false, and every server player who logs in is sent DeepSeaRenderLimits.uncapped(). Because
 * of the reset on start, a value set while one server runs does not carry into the next run in the
 * same process.
 */
package com.lorrato.abyssalascentcore.events.sync;

import com.lorrato.abyssalascentcore.debug.DeepSeaRenderLimits;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Resets the deep sea render limit setting when a server starts and sends the current setting to
 * each joining player.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public class DeepSeaRenderLimitsSyncEvents {
	// Reset to capped when a server starts.
	@SubscribeEvent
	public static void onServerAboutToStart(ServerAboutToStartEvent event) {
		DeepSeaRenderLimits.set(false);
	}

	// Send the current setting on login so the client matches the server.
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			AbyssalNetwork.sendDeepSeaUncappedTo(player, DeepSeaRenderLimits.uncapped());
		}
	}
}
