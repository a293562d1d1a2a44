/*
 * Computes the on-screen rectangle of Xaero's minimap in gui pixels, returned by get as x, y,
 * width, height. On the first call find resolves every class, method and field once and caches
 * them in static fields. Each call then asks the module for its current session, checks that it is
 * active and not hidden by effects, a server message, an open screen or the F3 setting, and takes
 * the box from the push state or from the session getters. addInfoLines then enlarges the box by
 * the info display text, counting lines through a second reflective lookup that findInfo does
 * lazily. Failures latch: an error on the main path sets broken so get returns null from then on,
 * while an error in the info part only sets infoBroken and leaves the plain map box.
 */
package com.lorrato.abyssalascentcore.client.helper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

/**
 * Finds where Xaero's minimap is drawn on screen.
 *
 * <p>Everything is fetched through reflection, since Xaero is an optional dependency.
 * If any of it is not found, or throws, the minimap is treated as absent.
 */
public final class XaeroMinimapBounds {
    // one line of an info display, in minimap map units
    private static final int INFO_LINE = 10;

    // set once a lookup or call fails; afterwards nothing is tried again
    private static boolean broken;
    // the info display part fails on its own, the frame itself still works without it
    private static boolean infoBroken;
    /**
     * Assigned only after every lookup in find has succeeded, so non-null means all the required
     * members below are set.
     */
    private static Object module;

    private static Method currentSession;
    private static Method isActive;
    private static Method effectiveX;
    private static Method effectiveY;
    private static Method width;
    private static Method height;
    private static Method configuredWidth;
    private static Method hideUnderScreen;
    private static Method hideUnderF3;
    private static Method processor;
    private static Method noMinimapMessage;
    private static Method pushState;
    private static Field pushX;
    private static Field pushY;
    private static Field pushW;
    private static Field pushH;
    private static Class<?> xaeroScreen;
    private static Field noMinimap;
    private static Field noMinimapHarmful;

    // for counting the info display lines
    private static Object infoManager;
    private static Object infoCompiler;
    private static Method orderedStream;
    private static Method compile;

    private XaeroMinimapBounds() {
    }

    /**
     * Where the minimap is on screen in gui pixels: x and y of its top left corner, width and height,
     * grown by the info display text under or over it.
     *
     * @return the box, or null if the minimap is not on screen (inactive, hidden, or not found at all).
     */
    public static int[] get(int screenWidth, int screenHeight) {
        if (broken) {
            return null;
        }
        try {
            if (module == null) {
                find();
            }
            Object session = currentSession.invoke(module);
            // The cast unboxes the Boolean result; a different return type throws
            // ClassCastException, which latches broken.
            if (session == null || !(boolean) isActive.invoke(session)) {
                return null;
            }
            // Xaero hides the minimap in some situations
            if (hidden(session)) {
                return null;
            }
            int[] box = mapBox(session, screenWidth, screenHeight);
            addInfoLines(session, box, screenHeight);
            return box;
        } catch (ReflectiveOperationException | LinkageError | ClassCastException | NullPointerException ignored) {
            // a different or missing Xaero shows up as any of these
            broken = true;
            return null;
        }
    }

    // looks up Xaero's minimap module and everything read from it
    private static void find() throws ReflectiveOperationException {
        // the mod can be loaded under two ids
        if (!net.minecraftforge.fml.ModList.get().isLoaded("xaerominimap")
                && !net.minecraftforge.fml.ModList.get().isLoaded("xaerominimapfair")) {
            // thrown so a missing mod is handled the same as any other failure
            throw new ClassNotFoundException("xaerominimap");
        }
        // MINIMAP is static, hence the null receiver; the module's methods are looked up on the
        // value's runtime class.
        Object found = Class.forName("xaero.hud.minimap.BuiltInHudModules").getField("MINIMAP").get(null);
        Class<?> moduleType = found.getClass();
        currentSession = moduleType.getMethod("getCurrentSession");
        pushState = moduleType.getMethod("getPushState");

        Class<?> sessionType = Class.forName("xaero.hud.minimap.module.MinimapSession");
        isActive = sessionType.getMethod("isActive");
        effectiveX = sessionType.getMethod("getEffectiveX", int.class, double.class);
        effectiveY = sessionType.getMethod("getEffectiveY", int.class, double.class);
        width = sessionType.getMethod("getWidth", double.class);
        height = sessionType.getMethod("getHeight", double.class);
        configuredWidth = sessionType.getMethod("getConfiguredWidth");
        hideUnderScreen = sessionType.getMethod("getHideMinimapUnderScreen");
        hideUnderF3 = sessionType.getMethod("getHideMinimapUnderF3");
        processor = sessionType.getMethod("getProcessor");

        // whether the server sent a message disallowing the minimap
        noMinimapMessage = Class.forName("xaero.common.minimap.MinimapProcessor")
                .getMethod("getNoMinimapMessageReceived");

        // The push box is read later from these public fields with getInt.
        Class<?> stateType = Class.forName("xaero.hud.pushbox.PushboxHandler$State");
        pushX = stateType.getField("x");
        pushY = stateType.getField("y");
        pushW = stateType.getField("w");
        pushH = stateType.getField("h");

        // effects that hide the minimap
        Class<?> effects = Class.forName("xaero.common.effect.Effects");
        noMinimap = effects.getField("NO_MINIMAP");
        noMinimapHarmful = effects.getField("NO_MINIMAP_HARMFUL");

        // Xaero's own screens do not hide the minimap; the interface may be missing
        try {
            // A null here only turns off the exemption for Xaero's own screens in hidden.
            xaeroScreen = Class.forName("xaero.lib.client.gui.IScreenBase");
        } catch (ClassNotFoundException ignored) {
            xaeroScreen = null;
        }

        module = found;
    }

    private static boolean hidden(Object session) throws ReflectiveOperationException {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // With a null player the effect checks are skipped and the remaining conditions still
        // apply.
        if (player != null && (hasEffect(player, noMinimap) || hasEffect(player, noMinimapHarmful))) {
            return true;
        }
        // processor.invoke returns the session's processor; if it is null, the second invoke
        // throws NullPointerException and the helper is marked broken.
        if ((boolean) noMinimapMessage.invoke(processor.invoke(session))) {
            return true;
        }
        Screen screen = minecraft.f_91080_;
        // an open screen hides the minimap when that setting is on, except chat, death and Xaero's own screens
        if ((boolean) hideUnderScreen.invoke(session) && screen != null
                && !(screen instanceof ChatScreen) && !(screen instanceof DeathScreen)
                && !(xaeroScreen != null && xaeroScreen.isInstance(screen))) {
            return true;
        }
        // Hides only when both the session setting and the client flag are true.
        return (boolean) hideUnderF3.invoke(session) && minecraft.f_91066_.f_92063_;
    }

    private static boolean hasEffect(LocalPlayer player, Field effect) throws IllegalAccessException {
        // A field value that is not a MobEffect, including null, counts as not present; the
        // pattern binds it for the player check.
        return effect.get(null) instanceof MobEffect mobEffect && player.m_21023_(mobEffect);
    }

    private static int[] mapBox(Object session, int screenWidth, int screenHeight) throws ReflectiveOperationException {
        // the push state is used when it has a box, the session getters otherwise
        Object state = pushState.invoke(module);
        // A positive width marks the push box as filled; with w=0 the session getters are used
        // instead.
        if (state != null && pushW.getInt(state) > 0) {
            return new int[]{pushX.getInt(state), pushY.getInt(state), pushW.getInt(state), pushH.getInt(state)};
        }
        // the getters take the gui scale
        double scale = Minecraft.m_91087_().m_91268_().m_85449_();
        // x is computed from screenWidth and y from screenHeight, each with the same scale.
        return new int[]{
                (int) effectiveX.invoke(session, screenWidth, scale),
                (int) effectiveY.invoke(session, screenHeight, scale),
                (int) width.invoke(session, scale),
                (int) height.invoke(session, scale)
        };
    }

    /**
     * Grows the box by the height of the info display text, counted by compiling the displays
     * the way Xaero does.
     *
     * <p>The line height is in minimap map units, scaled by the box width over the configured
     * minimap width.
     */
    private static void addInfoLines(Object session, int[] box, int screenHeight) {
        if (infoBroken) {
            return;
        }
        try {
            int frameWidth = (int) configuredWidth.invoke(session);
            int lines = infoLineCount(session, frameWidth);
            // Zero lines leave the box unchanged; a non-positive configured width is also skipped
            // because perUnit below divides by it.
            if (lines == 0 || frameWidth <= 0) {
                return;
            }
            // gui pixels per one map unit
            double perUnit = (double) box[2] / frameWidth;
            // Example: 3 lines, box width 90, configured width 60 gives perUnit 1.5 and infoHeight
            // ceil(3 * 10 * 1.5) = 45; ceil rounds any fractional pixel up.
            int infoHeight = (int) Math.ceil(lines * INFO_LINE * perUnit);
            box[3] += infoHeight;
            // in the lower half of the screen the text goes above the map, otherwise below
            if (box[1] + box[2] / 2 >= screenHeight / 2) {
                box[1] -= infoHeight;
            }
        } catch (ReflectiveOperationException | LinkageError | ClassCastException | NullPointerException
                 | IllegalStateException ignored) {
            // IllegalStateException is also caught here, unlike in get, so a failing compile only
            // disables the text part.
            infoBroken = true;
        }
    }

    // compiles every info display and counts the lines, clearing each compiled list afterwards
    private static int infoLineCount(Object session, int frameWidth) throws ReflectiveOperationException {
        if (infoManager == null) {
            findInfo();
        }
        // Without a camera entity there is no position to compile against, so zero lines are
        // counted and the box is left unchanged.
        Entity camera = Minecraft.m_91087_().m_91288_();
        if (camera == null) {
            return 0;
        }
        BlockPos pos = camera.m_20183_();
        int lines = 0;
        // Displays are taken in the manager's order, each compiled for the same session, frame
        // width and camera block position.
        Iterator<?> displays = ((Stream<?>) orderedStream.invoke(infoManager)).iterator();
        while (displays.hasNext()) {
            List<?> compiled = (List<?>) compile.invoke(infoCompiler, displays.next(), session, frameWidth, pos);
            lines += compiled.size();
            compiled.clear();
        }
        return lines;
    }

    // looks up Xaero's info display manager and the renderer's private compiler
    private static void findInfo() throws ReflectiveOperationException {
        Object hudMod = Class.forName("xaero.common.HudMod").getField("INSTANCE").get(null);
        Object minimap = hudMod.getClass().getMethod("getMinimap").invoke(hudMod);
        Object infoDisplays = minimap.getClass().getMethod("getInfoDisplays").invoke(minimap);
        Object manager = infoDisplays.getClass().getMethod("getManager").invoke(infoDisplays);
        Object renderer = infoDisplays.getClass().getMethod("getRenderer").invoke(infoDisplays);
        // getDeclaredField only searches the renderer's exact runtime class, not its superclasses;
        // setAccessible is needed to read the private field.
        Field compilerField = renderer.getClass().getDeclaredField("compiler");
        compilerField.setAccessible(true);
        Object compiler = compilerField.get(renderer);

        orderedStream = manager.getClass().getMethod("getOrderedStream");
        // getMethod needs the exact parameter types, so InfoDisplay and MinimapSession are loaded
        // by name to build the signature.
        compile = compiler.getClass().getMethod("compile",
                Class.forName("xaero.hud.minimap.info.InfoDisplay"),
                Class.forName("xaero.hud.minimap.module.MinimapSession"),
                int.class, BlockPos.class);
        // infoManager is set last and is the lazy-init check in infoLineCount, so a lookup that
        // fails partway leaves it null, and infoBroken stops further attempts.
        infoCompiler = compiler;
        infoManager = manager;
    }
}
