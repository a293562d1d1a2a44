/*
 * Reports whether Ok Zoomer is zooming without linking against it. On the first call the two
 * static methods are looked up by name, and the handles are kept in static fields. Every later
 * call invokes the handles directly. The lookup runs only once, even when it fails, and an
 * invocation that throws switches the answer to false for good.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Whether Ok Zoomer is zooming, read off its own static methods through method handles, so that it
 * stays an optional dependency.
 */
public final class ZoomWatch {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Set before the lookup starts, so a missing mod or failed lookup is never retried.
     */
    private static boolean looked;
    private static MethodHandle zooming;
    private static MethodHandle transition;

    private ZoomWatch() {
    }

    /**
     * True while Ok Zoomer is zooming or its zoom transition is still running. False when the mod
     * is absent or could not be read.
     */
    public static boolean zooming() {
        if (!looked) {
            lookUp();
        }
        try {
            // The (boolean) casts are needed because invokeExact demands the exact return type.
            // transition is only invoked when isZooming returns false. If transition was never
            // found, the NullPointerException it throws also ends up in the catch below.
            return zooming != null && ((boolean) zooming.invokeExact() || (boolean) transition.invokeExact());
        } catch (Throwable e) {
            zooming = null; // a broken soft-dep answers false from now on, loudly, once
            LOGGER.warn("[Upscaling] could not read Ok Zoomer's zoom; frame generation stays on while zooming", e);
            return false;
        }
    }

    private static void lookUp() {
        looked = true;
        // Class.forName is attempted only once the mod list reports the mod, so an absent mod
        // costs no exception.
        if (!ModList.get().isLoaded("ok_zoomer")) {
            return;
        }
        try {
            Class<?> zoom = Class.forName("io.github.ennuil.ok_zoomer.zoom.Zoom");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            zooming = lookup.findStatic(zoom, "isZooming", MethodType.methodType(boolean.class));
            transition = lookup.findStatic(zoom, "isTransitionActive", MethodType.methodType(boolean.class));
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("[Upscaling] Ok Zoomer is not as expected; frame generation stays on while zooming", e);
        }
    }
}
