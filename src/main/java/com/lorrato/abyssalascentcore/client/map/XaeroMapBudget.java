/*
 * Turns the config's percentage into a per-millisecond time allowance in nanoseconds. For example,
 * 5 percent gives 50,000 ns, or 25,000 ns on a slow frame.
 */
package com.lorrato.abyssalascentcore.client.map;

import com.lorrato.abyssalascentcore.client.config.RenderBudgetConfig;

import net.minecraft.client.Minecraft;

/**
 * How long Xaero's map may spend writing its textures, in nanoseconds per millisecond, from the
 * percentage in the render budget config; halved when the frame runs slow.
 */
public final class XaeroMapBudget {

	private static final long NANOS_PER_PERCENT = 10_000L;

	/** Above this, the frame counts as slow. */
	private static final float SLOW_FRAME_MS = 30.0f;

	private XaeroMapBudget() {}

	public static long nanosPerMilli() {
		double percent = RenderBudgetConfig.xaeroMapWritePercent();
		// The frame value is multiplied by 50, the milliseconds in one game tick, before it is
		// compared with 30 ms.
		boolean slowFrame = Minecraft.m_91087_().m_91297_() * 50.0f > SLOW_FRAME_MS;
		if (slowFrame) {
			percent /= 2.0;
		}
		return Math.round(percent * NANOS_PER_PERCENT);
	}
}
