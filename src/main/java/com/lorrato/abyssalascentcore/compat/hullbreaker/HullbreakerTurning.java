/*
 * Keeps the last yaw, head, body and pitch it allowed. On each call to limit, it moves each of
 * them toward the angles the mob now requests by at most a fixed step, then writes the results
 * back to the mob. When m_6084_ is false the state resets, and the next call only records the
 * mob's current angles, so tracking restarts from them instead of stale values.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/** Limits how fast a hullbreaker can turn each tick. */
public final class HullbreakerTurning {
    private static final float CRUISE = 4.5f;
    private static final float CHARGE = 8.0f;
    private static final float PITCH = 3.0f;

    /** Furthest the head may turn from the facing. */
    private static final float HEAD_OFFSET = 30.0f;

    private final Mob mob;
    private boolean ready;
    private float yaw;
    private float head;
    private float body;
    private float pitch;

    public HullbreakerTurning(Mob mob) {
        this.mob = mob;
    }

    public void limit(boolean charging) {
        if (!mob.m_6084_()) { ready = false; return; }
        if (!ready) { remember(mob.m_146908_(), mob.m_6080_(), mob.f_20883_, mob.m_146909_()); ready = true; return; }

        // Turns faster while charging.
        float rate = charging ? CHARGE : CRUISE;
        float y = approach(yaw, mob.m_146908_(), rate);
        float h = approach(head, mob.m_6080_(), rate);
        // The head is clamped to 30 degrees either side of the new yaw after taking its own step.
        // For example, yaw 10 and a stepped head of 50 give a head of 40.
        h = y + Mth.m_14036_(Mth.m_14177_(h - y), -HEAD_OFFSET, HEAD_OFFSET);
        float b = approach(body, mob.f_20883_, rate);
        // Pitch always moves by at most 3 degrees, whether charging or not.
        float p = approach(pitch, mob.m_146909_(), PITCH);

        mob.m_146922_(y);
        mob.m_5616_(h);
        mob.f_20883_ = b;
        mob.m_146926_(p);
        remember(y, h, b, p);
    }

    private void remember(float y, float h, float b, float p) {
        yaw = y;
        head = h;
        body = b;
        pitch = p;
    }

    private static float approach(float last, float target, float step) {
        // For example, last 10, target 30 and step 4.5 give 14.5, while target 12 is reached
        // exactly.
        return last + Mth.m_14036_(Mth.m_14177_(target - last), -step, step);
    }
}
