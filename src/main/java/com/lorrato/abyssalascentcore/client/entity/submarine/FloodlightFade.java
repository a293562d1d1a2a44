/*
 * Keeps a fade per entity id that fadeBeams steps by a sixth on each call, and beamFade blends the
 * last two values by partial tick for rendering. A null level forgets every fade. An entry is
 * created only once a submarine's lights are on, and it is removed after the lights are off and
 * the fade has reached 0, or when the entity is no longer listed in the level.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Fades each submarine's beams in and out over several ticks as its lights are
 * switched on and off.
 */
final class FloodlightFade {
    private static final float BEAM_FADE_STEP = 1 / 6f;
    /** Entity id to {previous, current} on/off fade. */
    private static final Map<Integer, float[]> BEAM_FADE = new HashMap<>();

    private FloodlightFade() {}

    static void fadeBeams(ClientLevel level) {
        if (level == null) {
            BEAM_FADE.clear();
            return;
        }
        Set<Integer> seen = new HashSet<>();
        for (Entity entity : level.m_104735_()) {
            if (!SubmarineFloodlights.isSubmarine(entity)) {
                continue;
            }
            boolean on = SubmarineFloodlights.lightsOn(entity);
            float[] fade = BEAM_FADE.get(entity.m_19879_());
            if (fade == null) {
                if (!on) {
                    continue;
                }
                fade = new float[2];
                BEAM_FADE.put(entity.m_19879_(), fade);
            }
            seen.add(entity.m_19879_());
            // Previous takes the old current before the step, so interpolation runs from the last
            // step to this one; from 0, six steps reach 1.
            fade[0] = fade[1];
            fade[1] = Mth.m_14036_(fade[1] + (on ? BEAM_FADE_STEP : -BEAM_FADE_STEP), 0, 1);
            // Removal waits until previous is also 0, one step after current reaches 0, so the
            // last blend from 1/6 down to 0 still renders.
            if (!on && fade[0] <= 0) {
                BEAM_FADE.remove(entity.m_19879_());
            }
        }
        // Drop the fades of submarines no longer in the level.
        BEAM_FADE.keySet().retainAll(seen);
    }

    static void clear() {
        BEAM_FADE.clear();
    }

    /** The submarine's beam fade at this partial tick, 0..1. */
    static float beamFade(Entity submarine, float partialTick) {
        float[] fade = BEAM_FADE.get(submarine.m_19879_());
        // A submarine with no entry renders its beams fully faded out.
        return fade == null ? 0 : Mth.m_14179_(partialTick, fade[0], fade[1]);
    }
}
