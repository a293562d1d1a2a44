/*
 * Holds where the flashlight lens was last drawn, in static state filled by the public record
 * methods and read by drawn, lying and firstPerson. The per-stack maps are keyed by identity, so
 * each ItemStack instance keeps its own entry, which every record replaces until clear empties
 * both maps. First person uses a single shared slot stamped with System.nanoTime and treated as
 * stale 200 ms later.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Where the flashlight's lens was last drawn: per stack in the space the
 * item was rendered in, as a position and pointing direction for a
 * flashlight lying in the world, and on screen in first person.
 */
public final class FlashlightTips {
    private FlashlightTips() {}

    /**
     * The lens's position in the item model's own units.
     */
    private static final float LENS_X = 0.75f;
    private static final float LENS_Y = 0.75f;
    private static final float LENS_Z = 0.5f;

    private static final Map<ItemStack, Vector3f> DRAWN = new IdentityHashMap<>();

    /**
     * The direction the lens points in, in the item model's own units.
     */
    private static final Vector3f POINTING
            = new Vector3f(1, 1, 0).normalize();

    /**
     * Lens position and pointing direction, per stack.
     */
    private static final Map<ItemStack, Vector3f[]> LYING
            = new IdentityHashMap<>();

    /**
     * The lens in first person: x and y in normalized device coordinates,
     * and the distance from the camera in view space.
     */
    private static final float[] FIRST_PERSON = new float[3];
    private static long firstPersonAt;

    /**
     * Records where the lens of {@code stack} is under {@code pose}.
     */
    public static void record(ItemStack stack, Matrix4f pose) {
        // Transformed as a position, so pose's translation applies; a new vector is made on each
        // call, so results returned earlier are not changed.
        DRAWN.put(stack,
                pose.transformPosition(LENS_X, LENS_Y, LENS_Z, new Vector3f()));
    }

    @Nullable
    static Vector3f drawn(ItemStack stack) {
        return DRAWN.get(stack);
    }

    /**
     * Records the lens position and pointing direction of {@code stack}
     * under {@code pose}.
     */
    public static void recordLying(ItemStack stack, Matrix4f pose) {
        LYING.put(stack, new Vector3f[] {
                pose.transformPosition(LENS_X, LENS_Y, LENS_Z, new Vector3f()),
                pose.transformDirection(POINTING, new Vector3f()).normalize()});
    }

    @Nullable
    static Vector3f[] lying(ItemStack stack) {
        return LYING.get(stack);
    }

    /**
     * Forgets every recorded lens.
     */
    static void clear() {
        DRAWN.clear();
        LYING.clear();
    }

    /**
     * Records where the lens is on the first person screen; skipped when
     * it lies behind the camera.
     */
    public static void recordFirstPerson(Matrix4f projection, Matrix4f pose) {
        Vector3f view = pose.transformPosition(LENS_X, LENS_Y, LENS_Z, new Vector3f());
        // JOML multiplies projection by this vector, giving clip coordinates; w at or below zero
        // means behind the camera, and the previous values and time are then kept.
        Vector4f clip = new Vector4f(view, 1).mul(projection);
        if (clip.w() <= 0) return;
        // The perspective divide gives normalized device coordinates, each between -1 and 1 while
        // the lens is on screen.
        FIRST_PERSON[0] = clip.x() / clip.w();
        FIRST_PERSON[1] = clip.y() / clip.w();
        FIRST_PERSON[2] = view.length();
        firstPersonAt = System.nanoTime();
    }

    /**
     * The first-person lens, or null when it was last recorded 200 ms ago
     * or more.
     */
    @Nullable
    static float[] firstPerson() {
        // Returns the shared array itself, so a later recordFirstPerson changes values a caller
        // still holds; comparing a difference of nanoTime values stays correct if the counter
        // wraps.
        return System.nanoTime() - firstPersonAt < 200_000_000L
                ? FIRST_PERSON : null;
    }
}
