/*
 * The PureScale hooks on the stand-in client: the frame-generation floor set from the frame rate
 * limit on the first frame, the profiles written into PureScale's config, the Upscaling page
 * Embeddium collects, and the shader lock's reason drawn over the screen. The client config picks
 * a profile, as a player who has chosen one has it: AUTO would ask the graphics card through GL.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestClient;
import com.lorrato.abyssalascentcore.client.config.UpscalingProfile;
import com.purescale.config.PurescaleConfig;

import java.util.ArrayList;
import java.util.List;

import me.jellysquid.mods.sodium.client.gui.options.Option;
import me.jellysquid.mods.sodium.client.gui.options.OptionPage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.embeddedt.embeddium.api.OptionGUIConstructionEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PureScaleJobsTest {

    private static Minecraft minecraft;

    @BeforeAll
    static void boot() throws Exception {
        TestClient.gameDir("BALANCED");
        minecraft = Main.start();
    }

    @Test
    void theFirstFrameSetsTheFrameGenerationFloorToHalfTheLimit() {
        Main.frame(minecraft, 0.0F);
        assertEquals(60, PurescaleConfig.get().fgMinRealFps, "limit 120");
        assertEquals(70, PureScaleFpsFloor.floorFor(144));
        assertEquals(40, PureScaleFpsFloor.floorFor(75));
        assertEquals(0, PureScaleFpsFloor.floorFor(260), "unlimited: no floor");
    }

    @Test
    void profilesFillPureScalesConfigAndCustomLeavesIt() {
        PurescaleConfig config = PurescaleConfig.get();
        config.lowFpsRescue = true;
        PureScaleProfiles.apply(UpscalingProfile.LOW);
        assertEquals(PurescaleConfig.UpscaleMode.FSR1, config.mode);
        assertEquals(PurescaleConfig.Quality.PERFORMANCE, config.quality);
        assertEquals(1, config.fgFactor);
        assertFalse(config.lowFpsRescue);
        config.fgFactor = 3;
        PureScaleProfiles.apply(UpscalingProfile.QUALITY);
        assertEquals(PurescaleConfig.Quality.QUALITY, config.quality);
        assertTrue(config.fxaa);
        assertEquals(3, config.fgFactor, "a profile without frame generation leaves it");
        PureScaleProfiles.apply(UpscalingProfile.CUSTOM);
        assertEquals(PurescaleConfig.Quality.QUALITY, config.quality);
        PureScaleProfiles.apply(UpscalingProfile.OFF);
        assertFalse(config.enabled);
        assertEquals(PurescaleConfig.Quality.QUALITY, config.quality, "off touches nothing else");
        PureScaleProfiles.applyAutoOnce(); // the player chose BALANCED: AUTO is not applied
        assertFalse(config.enabled);
        config.enabled = true;
    }

    @Test
    void theUpscalingPageFollowsAPickedProfileAndGoesCustomOnAnEdit() {
        List<OptionPage> pages = new ArrayList<>();
        OptionGUIConstructionEvent.BUS.post(new OptionGUIConstructionEvent(pages));
        OptionPage page = pages.get(pages.size() - 1);
        assertEquals("Upscaling", page.getName().getString());
        Option<?> profile = row(page, "Profile");
        Option<?> quality = row(page, "Quality");
        set(profile, UpscalingProfile.LOW);
        assertEquals(PurescaleConfig.Quality.PERFORMANCE, quality.getValue());
        set(quality, PurescaleConfig.Quality.QUALITY);
        assertEquals(UpscalingProfile.CUSTOM, profile.getValue());

        // With no shader pack the group is locked; pointing at it draws the reason over the open screen on the next frame only.
        assertTrue(UpscalingLock.locked());
        minecraft.m_91152_(new Screen(Component.m_237113_("Video Settings")) {});
        UpscalingLock.pointedAt();
        List<String> shown = Main.frame(minecraft, 0.0F).drawn;
        assertTrue(String.join("", shown).contains("Upscaling needs a shader pack"), shown.toString());
        assertFalse(String.join("", Main.frame(minecraft, 0.0F).drawn).contains("Upscaling needs a shader pack"));
        minecraft.m_91152_(null);
    }

    private static Option<?> row(OptionPage page, String name) {
        return page.getOptions().stream().filter(o -> o.getName().getString().equals(name)).findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(Option<?> option, T value) {
        ((Option<T>) option).setValue(value);
    }
}
