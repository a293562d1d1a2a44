/*
 * On every login, sends the current mining rules to the player through AbyssalNetwork.sendRulesTo,
 * and entities that are not a ServerPlayer are skipped.
 */
package com.lorrato.abyssalascentcore.events.sync;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sends the current mining rules to a player whenever they join.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public class MiningRulesSyncEvents {
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			AbyssalNetwork.sendRulesTo(player);
		}
	}
}
