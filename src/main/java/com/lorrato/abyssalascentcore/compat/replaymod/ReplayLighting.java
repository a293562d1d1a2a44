/*
 * Reports whether a replay is playing with Replay Mod's full brightness switched on, reading the
 * mod's state only through reflection so nothing here depends on the mod being installed. The
 * first call to on() runs prepare(), which looks up the classes, fields and methods once and
 * caches them in static fields for every later call. Any failure in lookup or reading sets broken
 * for good, and from then on on() answers false at once without retrying. A change in the answer
 * is logged only when it differs from the last reported value.
 */
package com.lorrato.abyssalascentcore.compat.replaymod;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

import org.slf4j.Logger;

/** Reads Replay Mod's full brightness setting, without touching it. */
public final class ReplayLighting {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String EXTRAS = "com.replaymod.extras.ReplayModExtras";
    private static final String BRIGHTNESS = "com.replaymod.extras.FullBrightness";
    private static final String REPLAY = "com.replaymod.replay.ReplayModReplay";

    /**
     * Set only as the last step of prepare(), so a lookup that throws partway leaves it false
     * while broken becomes true.
     */
    private static boolean ready;
    private static boolean broken;
    private static boolean reported;
    private static Field extrasInstance;
    private static Field active;
    private static Field replayInstance;
    private static Method extrasGet;
    private static Method replayHandler;
    private static Class<?> brightness;

    private ReplayLighting() {
    }

    /** Whether a replay is playing with its full brightness switched on. */
    public static boolean on() {
        // broken is never cleared, so one failed lookup or read turns the feature off until the
        // game restarts.
        if (broken) {
            return false;
        }
        try {
            if (!ready) {
                prepare();
            }
            Object replay = replayInstance.get(null);
            // No replay instance, or one whose handler is null, counts as no replay being played,
            // so the answer is false.
            if (replay == null || replayHandler.invoke(replay) == null) {
                return false;
            }
            Object extras = extrasInstance.get(null);
            if (extras == null) {
                return false;
            }
            // The extras object is asked for its FullBrightness entry by class; an empty Optional
            // means that extra is not loaded and counts as off.
            Optional<?> extra = (Optional<?>) extrasGet.invoke(extras, brightness);
            boolean lit = extra.isPresent() && active.getBoolean(extra.get());
            // reported starts false, so nothing is logged until the light first turns on, and
            // after that once per flip.
            if (lit != reported) {
                reported = lit;
                LOGGER.info("Replay Mod lighting is {}: the dark water is {}",
                        lit ? "on" : "off", lit ? "lifted" : "back");
            }
            return lit;
        } catch (ClassNotFoundException e) {
            broken = true;
            LOGGER.info("Replay Mod classes not found ({}): its lighting is not read",
                    e.getMessage());
            return false;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            broken = true;
            LOGGER.info("Replay Mod lighting not read ({}): the dark water stays on in replays",
                    e.toString());
            return false;
        }
    }

    /**
     * Looks up Replay Mod's classes through the thread's context loader, falling
     * back to this class's own loader when they are not visible there.
     */
    private static void prepare() throws ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Only EXTRAS is probed; whichever loader can see it is then used for all three classes,
        // and if the fallback cannot see them either, the ClassNotFoundException reaches on().
        try {
            Class.forName(EXTRAS, false, loader);
        } catch (ClassNotFoundException e) {
            loader = ReplayLighting.class.getClassLoader();
        }
        // Loaded with initialize set to false, so the classes' static initialisers are not run by
        // this lookup.
        Class<?> extras = Class.forName(EXTRAS, false, loader);
        brightness = Class.forName(BRIGHTNESS, false, loader);
        Class<?> replay = Class.forName(REPLAY, false, loader);
        extrasInstance = extras.getField("instance");
        extrasGet = extras.getMethod("get", Class.class);
        // getDeclaredField also finds non-public fields, and setAccessible lets active.getBoolean
        // read it.
        active = brightness.getDeclaredField("active");
        active.setAccessible(true);
        replayInstance = replay.getField("instance");
        replayHandler = replay.getMethod("getReplayHandler");
        ready = true;
        LOGGER.info("Replay Mod lighting hooked (read from its FullBrightness switch)");
    }
}
