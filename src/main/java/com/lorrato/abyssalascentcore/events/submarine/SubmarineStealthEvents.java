/*
 * Lowers a player's visibility to mobs by the LIGHTS_OFF factor whenever the player's direct
 * vehicle is an alexscaves SubmarineEntity with its lights off. Only the immediate vehicle from
 * m_20202_() is tested, so a submarine further up a stack of vehicles does not count.
 */
package com.lorrato.abyssalascentcore.events.submarine;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Submarine stealth. A player riding a submarine with its lights off is harder for mobs to see.
 *
 * Treats "vehicle is SubmarineEntity && !areLightsOn()" as stealthy; every passenger counts, not
 * only the pilot.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class SubmarineStealthEvents {
	/**
	 * Visibility multiplier applied while riding a submarine with its lights off.
	 */
	private static final double LIGHTS_OFF = 0.35;

	private SubmarineStealthEvents() {}

	@SubscribeEvent
	public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
		if (!(event.getEntity() instanceof Player player)) return;
		// Checked before inDarkSubmarine so the SubmarineEntity check only runs when alexscaves is
		// present.
		if (!ModList.get().isLoaded("alexscaves")) return;
		// modifyVisibility() multiplies, so this stacks with other visibility modifiers.
		if (inDarkSubmarine(player)) event.modifyVisibility(LIGHTS_OFF);
	}

	private static boolean inDarkSubmarine(Player player) {
		return player.m_20202_() instanceof SubmarineEntity sub && !sub.areLightsOn();
	}
}
