/*
 * Stores each respirator area the server sends and shows it for a while as dust motes. receive
 * records the area in Respirators and can start a countdown. Each unpaused client tick lowers
 * every countdown and, every DRAW_EVERY ticks, draws the motes for the areas in the player's
 * current dimension. Logging out clears all countdowns.
 */
package com.lorrato.abyssalascentcore.client.item.respirator;

import com.lorrato.abyssalascentcore.items.respirator.Respirators;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * The respirator's air shown on the client, as faint motes filling the placed respirator's area.
 * Shown only when asked for, and never drawn while the game is paused.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class RespiratorAirView {

	/** How many client ticks the air stays shown. */
	private static final int SHOW_FOR = 100;

	/** Motes are drawn once every this many ticks. */
	private static final int DRAW_EVERY = 10;

	/**
	 * A small pale blue dust particle, shared by every mote.
	 */
	private static final DustParticleOptions MOTE =
			new DustParticleOptions(new Vector3f(0.7f, 0.9f, 1.0f), 0.5f);

	/**
	 * Remaining ticks per shown respirator. Receiving the same respirator again resets it to
	 * SHOW_FOR.
	 */
	private static final Map<Shown, Integer> SHOWN = new HashMap<>();
	private static int ticks;

	private RespiratorAirView() {}

	public static void receive(ResourceKey<Level> dimension, BlockPos respirator, long[] blocks,
			boolean show) {
		Respirators.setClientArea(dimension, respirator, blocks);
		if (show) {
			// The area is always stored, but the countdown starts only when show is set.
			SHOWN.put(new Shown(dimension, respirator.m_7949_()), SHOW_FOR);
		}
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Returning before the loop while paused or without a level freezes the countdowns as well
		// as the drawing.
		if (event.phase != TickEvent.Phase.END || SHOWN.isEmpty()) {
			return;
		}
		Minecraft minecraft = Minecraft.m_91087_();
		ClientLevel level = minecraft.f_91073_;
		if (level == null || minecraft.m_91104_()) {
			return;
		}

		// ticks is shared by all entries and never reset, so a new entry's first draw can come up
		// to nine ticks late. Each entry gets about ten draws over its 100 ticks.
		boolean draw = ticks++ % DRAW_EVERY == 0;
		Iterator<Map.Entry<Shown, Integer>> it = SHOWN.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Shown, Integer> shown = it.next();
			int left = shown.getValue() - 1;
			if (left <= 0) {
				// An entry removed on this tick can still draw one last time below.
				it.remove();
			} else {
				shown.setValue(left);
			}
			// Entries from other dimensions keep counting down even though they are not drawn.
			if (!draw || shown.getKey().dimension() != level.m_46472_()) {
				continue;
			}
			long[] blocks = Respirators.clientArea(shown.getKey().dimension(), shown.getKey().respirator());
			if (blocks != null) {
				drawMotes(level, blocks);
			}
		}
	}

	private static void drawMotes(ClientLevel level, long[] blocks) {
		RandomSource random = level.f_46441_;
		for (long packed : blocks) {
			// Each packed block gets one still mote at a random point in the middle 0.2 to 0.8 of
			// the block on each axis.
			double x = BlockPos.m_121983_(packed) + 0.2 + random.m_188500_() * 0.6;
			double y = BlockPos.m_122008_(packed) + 0.2 + random.m_188500_() * 0.6;
			double z = BlockPos.m_122015_(packed) + 0.2 + random.m_188500_() * 0.6;
			level.m_7106_(MOTE, x, y, z, 0.0, 0.0, 0.0);
		}
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		SHOWN.clear();
	}

	private record Shown(ResourceKey<Level> dimension, BlockPos respirator) {}
}
