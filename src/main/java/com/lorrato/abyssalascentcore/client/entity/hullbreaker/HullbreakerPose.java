/*
 * Keeps two maps keyed by entity id. LAST_REAL holds the flat pose each real model last drew;
 * BLEND_IN holds a pending ease from a starting pose and start age. After a real model is posed
 * each frame, onRealPosed overwrites the freshly posed boxes with a smoothstep mix from the
 * pending blend's pose. It drops the blend once progress reaches 1, and records whatever pose
 * results. startBlendIn queues a blend, forget drops one entity's entries and clear drops all of
 * them.
 */
package com.lorrato.abyssalascentcore.client.entity.hullbreaker;

import com.github.alexmodguy.alexscaves.client.model.HullbreakerModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.lorrato.abyssalascentcore.client.config.HullbreakerGlowConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;

/**
 * Keeps the pose each real hullbreaker model last drew, and eases a real
 * model in from a given pose over {@link HullbreakerGlowConfig#easeTicks()}.
 */
public final class HullbreakerPose {

    /** The pose a model last drew, per entity: rotations, then points, x y z per box. */
    private static final Map<Integer, float[]> LAST_REAL = new HashMap<>();

    /** Entities whose real model should ease into its next poses. */
    private static final Map<Integer, Blend> BLEND_IN = new HashMap<>();

    /** True while a far version draws. */
    public static boolean farDrawing;

    private HullbreakerPose() {}

    /**
     * The LinkedHashSet drops parts listed more than once but keeps their order. Capture and blend
     * therefore find the same box at the same index, as long as getAllParts keeps returning parts
     * in the same order.
     */
    private static List<AdvancedModelBox> boxes(HullbreakerModel model) {
        LinkedHashSet<AdvancedModelBox> unique = new LinkedHashSet<>();
        model.getAllParts().forEach(unique::add);
        return new ArrayList<>(unique);
    }

    /** The rotations and points of the model as they currently stand. */
    static float[] capture(HullbreakerModel model) {
        List<AdvancedModelBox> boxes = boxes(model);
        // Six floats per box: three rotation angles, then three rotation points. A rig of 40
        // distinct boxes gives 240 floats.
        float[] pose = new float[boxes.size() * 6];
        for (int i = 0; i < boxes.size(); i++) {
            AdvancedModelBox box = boxes.get(i);
            pose[i * 6] = box.rotateAngleX;
            pose[i * 6 + 1] = box.rotateAngleY;
            pose[i * 6 + 2] = box.rotateAngleZ;
            pose[i * 6 + 3] = box.rotationPointX;
            pose[i * 6 + 4] = box.rotationPointY;
            pose[i * 6 + 5] = box.rotationPointZ;
        }
        return pose;
    }

    /** Eases the model from {@code from} toward its current pose; rotations take the short way round. */
    static void blend(HullbreakerModel model, float[] from, float t) {
        // Smoothstep of t, with zero slope at both ends: t=0 gives 0, t=0.5 gives 0.5 and t=1
        // gives 1. For t=0.25, 0.0625 * 2.5 = 0.15625.
        float k = t * t * (3.0F - 2.0F * t);
        List<AdvancedModelBox> boxes = boxes(model);
        if (from.length != boxes.size() * 6) {
            return; // the rig changed between captures: leave what just posed it
        }
        for (int i = 0; i < boxes.size(); i++) {
            AdvancedModelBox box = boxes.get(i);
            box.rotateAngleX = turn(from[i * 6], box.rotateAngleX, k);
            box.rotateAngleY = turn(from[i * 6 + 1], box.rotateAngleY, k);
            box.rotateAngleZ = turn(from[i * 6 + 2], box.rotateAngleZ, k);
            box.rotationPointX = Mth.m_14179_(k, from[i * 6 + 3], box.rotationPointX);
            box.rotationPointY = Mth.m_14179_(k, from[i * 6 + 4], box.rotationPointY);
            box.rotationPointZ = Mth.m_14179_(k, from[i * 6 + 5], box.rotationPointZ);
        }
    }

    private static float turn(float from, float to, float k) {
        float delta = to - from;
        // Subtracts the nearest whole number of turns so the delta lies within about half a turn.
        // From 3.0 to -3.0, the raw delta -6.0 is -0.955 turns, which rounds to -1. The delta
        // becomes about 0.283, so the box turns the short way across the seam.
        delta -= (float) (Math.PI * 2.0) * Math.round(delta / (float) (Math.PI * 2.0));
        return from + delta * k;
    }

    /** 0 as the blend starts, 1 when it is done. */
    static float progress(float age, float startAge) {
        // Timing comes from HullbreakerGlowDim.progress; onRealPosed only drops a blend once this
        // reaches 1 or more.
        return HullbreakerGlowDim.progress(age, startAge);
    }

    /**
     * Called once the real model is posed: eases it in from a pending blend,
     * then records the resulting pose.
     */
    public static void onRealPosed(HullbreakerModel model, int id, float age) {
        Blend blend = BLEND_IN.get(id);
        if (blend != null) {
            float t = progress(age, blend.startAge());
            // A finished blend is removed and the model keeps its own pose this frame. Until then
            // the eased pose is what gets recorded below, so LAST_REAL holds what was actually
            // drawn.
            if (t >= 1.0F) {
                BLEND_IN.remove(id);
            } else {
                blend(model, blend.from(), t);
            }
        }
        LAST_REAL.put(id, capture(model));
    }

    /** The real model's last recorded pose. */
    static float[] lastReal(int id) {
        return LAST_REAL.get(id);
    }

    /** Starts easing the real model in from {@code from}, unless easing is turned off. */
    static void startBlendIn(int id, float[] from, float age) {
        // A null starting pose or zero ease ticks starts nothing. A second start for the same id
        // replaces the earlier blend.
        if (from != null && HullbreakerGlowConfig.easeTicks() > 0) {
            BLEND_IN.put(id, new Blend(from, age));
        }
    }

    static void forget(int id) {
        LAST_REAL.remove(id);
        BLEND_IN.remove(id);
    }

    static void clear() {
        LAST_REAL.clear();
        BLEND_IN.clear();
    }

    /**
     * from is held by reference as passed in, not copied.
     */
    private record Blend(float[] from, float startAge) {}
}
