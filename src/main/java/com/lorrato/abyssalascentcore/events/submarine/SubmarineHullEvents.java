/*
 * Moves attacks on a player riding an alexscaves:submarine onto the submarine. The player's attack
 * event is cancelled and the same source and amount are applied to the vehicle. Damage with no
 * source entity is left alone, and so is damage from the player, from the submarine or from
 * another rider. So is damage with the checked tag. A mosasaurus that MosasaurusHunter recognises
 * is also told that it bit the submarine.
 */
package com.lorrato.abyssalascentcore.events.submarine;

import com.lorrato.abyssalascentcore.compat.creatures.MosasaurusHunter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps the player inside the submarine safe. Attacks from outside damage the hull instead of the
 * player riding it.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class SubmarineHullEvents {
	private static final ResourceLocation SUBMARINE = new ResourceLocation("alexscaves", "submarine");

	private SubmarineHullEvents() {}

	@SubscribeEvent
	public static void onAttack(LivingAttackEvent event) {
		if (!(event.getEntity() instanceof Player player)) return;
		if (player.m_9236_().f_46443_) return;

		Entity vehicle = player.m_20202_();
		if (vehicle == null || !SUBMARINE.equals(ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_()))) return;

		DamageSource source = event.getSource();
		Entity raw = source.m_7639_();
		// An entity whose own m_20202_() is this submarine shares the vehicle, so riders hitting
		// each other still reach each other and never hit the hull.
		if (raw == null || raw == player || raw == vehicle || raw.m_20202_() == vehicle) return;

		// Damage with this tag still reaches the player.
		if (source.m_269533_(DamageTypeTags.f_268738_)) return;

		// Cancelling before the vehicle is damaged means the player takes nothing from this
		// attack, and the amount passes to the hull unchanged.
		event.setCanceled(true);
		vehicle.m_6469_(source, event.getAmount());

		if (raw instanceof Mob mob && MosasaurusHunter.is(mob)) {
			// Let a hunting mosasaurus react to having bitten the submarine.
			MosasaurusHunter.bitSubmarine(mob, vehicle);
		}
	}
}
