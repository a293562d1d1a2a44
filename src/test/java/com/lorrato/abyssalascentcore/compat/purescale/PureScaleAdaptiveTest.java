/*
 * Adaptive upscaling quality on the stand-in client, driven by the client start's frames. The
 * judge reads System.nanoTime directly and offers no other clock, so the frames run at a real
 * slow pace (about 30 fps against the default target of 60) for about six seconds of two-second
 * windows. A shader pack is in use (an empty pack in the shaderpacks folder), since the options
 * are locked without one; the client config picks BALANCED, as AUTO would ask the card through GL.
 * With the shader pack in use the upscale is not locked, so the frame that follows one with a
 * portal in it is seen to skip the upscale, through the level-render mixin's PureScalePortals calls.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestClient;
import com.purescale.config.PurescaleConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.render.context_management.RenderStates;

class PureScaleAdaptiveTest {

    private static Minecraft minecraft;

    @BeforeAll
    static void boot() throws Exception {
        Path folder = TestClient.gameDir("BALANCED");
        Files.createDirectories(folder.resolve("shaderpacks/pack/shaders"));
        Iris.setShaderpacksDirectory(folder.resolve("shaderpacks"));
        Iris.setCurrentPackName("pack");
        minecraft = Main.start();
    }

    /** Frames about 30 ms apart until the given time since start; one frame takes {@code stallAt} ms longer. */
    private static void framesUntil(long start, long untilMillis, long stallAt) throws InterruptedException {
        while ((System.nanoTime() - start) / 1_000_000L < untilMillis) {
            long now = (System.nanoTime() - start) / 1_000_000L;
            Thread.sleep(now >= stallAt && now < stallAt + 30 ? 300 : 30);
            Main.frame(minecraft, 0.0F);
        }
    }

    @Test
    void twoSlowWindowsStepTheQualityDownButAHitchedWindowDoesNotCount() throws InterruptedException {
        PurescaleConfig config = PurescaleConfig.get();
        assertFalse(UpscalingLock.locked(), "a shader pack is in use");
        assertEquals(PurescaleConfig.Quality.BALANCED, config.quality);
        long start = System.nanoTime();
        Main.frame(minecraft, 0.0F); // the first frame only starts the window
        // Window one holds a 300 ms stall: voided. Window two is slow: the first of two.
        framesUntil(start, 4_500, 1_000);
        assertEquals(PurescaleConfig.Quality.BALANCED, config.quality, "one slow window is not enough");
        framesUntil(start, 6_500, Long.MAX_VALUE);
        assertEquals(PurescaleConfig.Quality.PERFORMANCE, config.quality, "the second slow window steps one rung down");
        assertTrue(PureScaleAdaptive.changedRecently(System.nanoTime()));
    }

    @Test
    void theFrameAfterOneWithAPortalSkipsTheUpscale() {
        // As LevelRenderer.renderLevel begins and returns, Immersive Portals having drawn a portal.
        PureScalePortals.beginLevel();
        RenderStates.portalsRenderedThisFrame = 1;
        assertFalse(PureScalePortals.endLevel());
        RenderStates.onFrameStart();
        PureScalePortals.beginLevel();
        assertTrue(PureScalePortals.bypass());
        assertTrue(PureScalePortals.endLevel(), "this frame skipped the upscale");
        PureScalePortals.beginLevel();
        assertFalse(PureScalePortals.bypass(), "no portal in the frame before");
        PureScalePortals.endLevel();
    }
}
