/*
 * Replaces normal travel for a ridden Hippocampus in water. control checks for a player rider and
 * for water, then sets the velocity straight from the rider's look and movement input. The speed
 * factor is fixed at SWIM_SPEED times SPEED_MULTIPLIER, and the direction vector carries the
 * input's magnitude.
 */
package com.lorrato.abyssalascentcore.compat.hippocampus;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Steers a ridden Hippocampus in water from the rider's movement keys: forward and back follow
 * the rider's look, strafing moves sideways.
 */
public final class HippocampusRiding {
	/** Base swim speed. */
	private static final double SWIM_SPEED = 0.8;
	/** Multiplier applied on top of the base swim speed. */
	public static final double SPEED_MULTIPLIER = 1.15;
	/** Scale of sideways movement. */
	public static final double STRAFE_SPEED = 0.75;
	/** Scale of backward movement. */
	public static final double BACK_SPEED = 0.75;

	private HippocampusRiding() {
	}

	/**
	 * Sets the horse's velocity from the rider's input while it is in water and ridden by a player.
	 *
	 * @return {@code true} when the ride was handled and {@code travel} has nothing left to do
	 * with it
	 */
	public static boolean control(AbstractHorse horse, Vec3 input) {
		if (!(horse.m_6688_() instanceof Player rider) || !horse.m_20069_()) {
			return false;
		}
		// No input stops the horse.
		if (input.m_82556_() == 0.0) {
			// Zeroing the velocity and still returning true stops drift instead of handing the
			// ride back to normal travel.
			horse.m_20256_(Vec3.f_82478_);
			return true;
		}
		// At full forward input this is 0.8 × 1.15 = 0.92 per tick; smaller input shrinks the
		// direction vector, and the speed with it.
		horse.m_20256_(direction(rider).m_82490_(SWIM_SPEED * SPEED_MULTIPLIER));
		return true;
	}

	/** Forward along the look (scaled down when going backward) plus a sideways component from
	 * strafing, with the combined input clamped to unit length. */
	private static Vec3 direction(Player rider) {
		double forward = rider.f_20902_;
		double strafe = rider.f_20900_;
		double magnitude = Math.sqrt(forward * forward + strafe * strafe);
		if (magnitude < 1.0e-4) {
			// No movement input.
			return Vec3.f_82478_;
		}
		// Only oversize input is normalized, so a diagonal (1, 1) becomes about (0.707, 0.707),
		// while partial input keeps its size.
		if (magnitude > 1.0) {
			forward /= magnitude;
			strafe /= magnitude;
		}
		Vec3 look = rider.m_20154_().m_82490_((forward < 0 ? BACK_SPEED : 1.0) * forward);
		// Degrees to radians.
		float yaw = rider.m_146908_() * 0.017453292F;
		// This vector is horizontal and perpendicular to the yaw, so strafing never adds vertical
		// motion; forward follows the full look, including pitch.
		Vec3 side = new Vec3(Mth.m_14089_(yaw), 0, Mth.m_14031_(yaw)).m_82490_(STRAFE_SPEED * strafe);
		return look.m_82549_(side);
	}
}
