/*
 * When a player stops riding an alexscaves:submarine on a server level, its position goes out at
 * once as a teleport packet and again AGAIN_AFTER ticks later. onDismount sends the first packet
 * and stores the due tick in PENDING. onServerTick runs at the end of each server tick, sends the
 * second packet once that tick is reached and drops the entry. PENDING has weak keys, so a
 * submarine that nothing else references can leave it without waiting for its tick.
 */
package com.lorrato.abyssalascentcore.events.submarine;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Re-sends the submarine's position to tracking clients when a player dismounts it, and once more a
 * couple of ticks later.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class SubmarineResyncEvents {
	private static final ResourceLocation SUBMARINE = new ResourceLocation("alexscaves", "submarine");
	/**
	 * Ticks to wait after the dismount before the position is sent again.
	 */
	private static final int AGAIN_AFTER = 2;
	/**
	 * Maps each vehicle to the server tick count at which its second packet is due.
	 */
	private static final Map<Entity, Integer> PENDING = Collections.synchronizedMap(new WeakHashMap<>());

	private SubmarineResyncEvents() {}

	@SubscribeEvent
	public static void onDismount(EntityMountEvent event) {
		if (event.isMounting() || !(event.getEntityMounting() instanceof Player)) return;
		Entity vehicle = event.getEntityBeingMounted();
		if (vehicle == null || !(vehicle.m_9236_() instanceof ServerLevel level)) return;
		if (!SUBMARINE.equals(ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_()))) return;

		sendPosition(level, vehicle);
		// Set rather than add: a second dismounting player moves the resync back, never doubles it.
		PENDING.put(vehicle, level.m_7654_().m_129921_() + AGAIN_AFTER);
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
		int now = event.getServer().m_129921_();
		PENDING.entrySet().removeIf(entry -> {
			// Example: a dismount at tick 500 stores 502. Ticks 500 and 501 keep the entry, and at
			// 502 the packet is sent and the entry removed.
			if (now < entry.getValue()) return false;
			Entity vehicle = entry.getKey();
			// Vehicles that are removed or no longer on a server level get no packet but are still
			// dropped, because the lambda returns true either way.
			if (!vehicle.m_213877_() && vehicle.m_9236_() instanceof ServerLevel level) {
				sendPosition(level, vehicle);
			}
			return true;
		});
	}

	private static void sendPosition(ServerLevel level, Entity vehicle) {
		level.m_7726_().m_8445_(vehicle,
				new ClientboundTeleportEntityPacket(vehicle));
	}

}
