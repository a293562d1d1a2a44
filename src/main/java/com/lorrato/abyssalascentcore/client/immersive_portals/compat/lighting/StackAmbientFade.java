/*
 * Computes an ambience scale from the listener's vertical distance to the nearest seam it shares
 * with the abyssal sea in the client dimension stack. It finds every entry for the listener's
 * dimension and checks that entry's neighbours. When the previous entry is the abyssal sea, the
 * distance is measured to the entry's maxY; when the next entry is the abyssal sea, it is measured
 * to the entry's minY.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.lighting;

import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Fades ambience as the listener nears a stack seam that borders the abyssal sea.
 */
public final class StackAmbientFade {

    /** Distance to the seam, in blocks, over which the fade runs. */
    private static final double FADE_BLOCKS = 32.0;

    private StackAmbientFade() {
    }

    /**
     * 1 in the abyssal sea itself and at {@link #FADE_BLOCKS} or more from a seam bordering it; a smoothstep fade towards 0 closer
     * than that.
     */
    public static float scale(Entity listener) {
        // A null listener leaves ambience unscaled.
        if (listener == null) {
            return 1;
        }
        ResourceLocation here = listener.m_9236_().m_46472_().m_135782_();
        if (here.equals(PackLevels.ABYSSAL_SEA.m_135782_())) {
            return 1;
        }
        List<DimensionStack.Entry> stack = DimensionStack.clientStack();
        double eye = listener.m_20188_();
        // If no bordering seam is found, distance stays at MAX_VALUE and the check below returns
        // 1.
        double distance = Double.MAX_VALUE;
        for (int i = 0; i < stack.size(); i++) {
            if (!stack.get(i).dimension().equals(here)) {
                continue;
            }
            if (i > 0 && stack.get(i - 1).dimension().equals(PackLevels.ABYSSAL_SEA.m_135782_())) {
                distance = Math.min(distance, stack.get(i).maxY() - eye);
            }
            if (i + 1 < stack.size() && stack.get(i + 1).dimension().equals(PackLevels.ABYSSAL_SEA.m_135782_())) {
                distance = Math.min(distance, eye - stack.get(i).minY());
            }
        }
        if (distance >= FADE_BLOCKS) {
            return 1;
        }
        // A negative distance, with the eye beyond the entry's bound, clamps to 0. For example,
        // distance 16 gives t 0.5 and a scale of 0.5, while distance 8 gives t 0.25 and 0.15625.
        float t = (float) Math.max(0, distance / FADE_BLOCKS);
        return t * t * (3 - 2 * t);
    }
}
