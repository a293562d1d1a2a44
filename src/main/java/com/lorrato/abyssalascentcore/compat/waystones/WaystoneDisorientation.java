/*
 * Listens for waystone teleports before they happen and cancels them for disoriented server
 * players, telling the player why.
 */
package com.lorrato.abyssalascentcore.compat.waystones;

import com.lorrato.abyssalascentcore.pack.diving.Disorientation;

import net.blay09.mods.waystones.api.WaystoneTeleportEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A disoriented player (Disorientation) can't use waystones: the jump is
 * refused here, with a line to say why.
 */
public final class WaystoneDisorientation {
	private WaystoneDisorientation() {}

	@SubscribeEvent
	public static void onTeleport(WaystoneTeleportEvent.Pre event) {
		// Only server-side players are checked; every other entity teleports as usual.
		if (event.getContext().getEntity() instanceof ServerPlayer player
				&& Disorientation.is(player)) {
			event.setCanceled(true);
			Disorientation.tell(player);
		}
	}
}
