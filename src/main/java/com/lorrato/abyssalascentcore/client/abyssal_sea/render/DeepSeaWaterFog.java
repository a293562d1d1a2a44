/*
 * Runs a small state machine at the end of each client tick. original holds the pack's value while
 * the sea's value is applied, changedPack records the pack that was under, and cooldown spaces out
 * attempts. Each tick first drops a swap made under a pack that is no longer loaded, then calls
 * enter or leave when the wanted state and original disagree. Both set the cooldown before acting,
 * and every write goes through IrisOptions, which reloads the shaders. Logging out restores the
 * pack's value while shaders are still in use.
 */
package com.lorrato.abyssalascentcore.client.abyssal_sea.render;

import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;
import com.lorrato.abyssalascentcore.config.ShaderConfig;
import com.lorrato.abyssalascentcore.debug.DarkWaterToggle;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sets the loaded shader pack's water fog density to the configured value while the player is in
 * the Abyssal Sea, and puts the pack's own value back when they leave.
 *
 * <p>Only engages under a shader pack, only for packs that already have the option, and with a
 * cooldown between attempts, since every change reloads the shaders.
 *
 * <p>Configured by {@link ShaderConfig#waterFogDensity} and {@link ShaderConfig#waterFogReload}.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class DeepSeaWaterFog {

    /** The option's key in the shader pack. */
    private static final String OPTION = "WATER_FOG_DENSITY";

    /** Ticks of quiet after an attempt (five seconds), so the pack is not reloaded over and over. */
    private static final int COOLDOWN_TICKS = 100;

    /** What the pack had set, kept while the sea's own value is in use. {@code null} when the
     * value in use is the pack's own. */
    private static String original;

    /** Which pack the swap was made under, so a swap started in one pack is never put back in
     * another. */
    private static String changedPack;

    /** Ticks left before anything may happen again. */
    private static int cooldown;

    private DeepSeaWaterFog() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // With reloading switched off in config nothing runs, and that includes counting down the
        // cooldown.
        if (event.phase != TickEvent.Phase.END || !ShaderConfig.waterFogReload()) return;
        if (cooldown > 0) cooldown--;

        boolean shaders = ShaderPacks.inUse();
        // A swap never outlives the pack it was made under. The stored value is forgotten without
        // restoring anything: it belongs to a pack that is no longer loaded.
        if (original != null && (!shaders || !IrisOptions.pack().equals(changedPack))) original = null;
        // Nothing to do without a pack, or while cooling down.
        if (!shaders || cooldown > 0) return;

        // The sea's value is wanted only with a positive configured density, the client in the sea
        // and the dark water on.
        boolean wanted = ShaderConfig.waterFogDensity() > 0
                && DeepSeaEffects.isDeepSea(Minecraft.m_91087_().f_91073_)
                && !DarkWaterToggle.disabled();
        if (wanted && original == null) {
            enter();
        } else if (!wanted && original != null) {
            leave();
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Put the pack's value back before forgetting it.
        if (original != null && ShaderPacks.inUse()) leave();
        original = null;
    }

    /**
     * Stepping in. Writes the value only when the pack has the option and its value differs; either
     * way the cooldown starts.
     */
    private static void enter() {
        double density = ShaderConfig.waterFogDensity();
        Optional<String> own = IrisOptions.get(OPTION);
        cooldown = COOLDOWN_TICKS;
        // The cooldown is already set at this point, so a pack without the option, or one already
        // at the value, is not asked again for 100 ticks.
        if (own.isEmpty() || sameNumber(own.get(), density)) return; // Nothing to change.

        ShaderLog.info("water fog", "was " + own.get() + ", set to " + density + " and the shaders reloaded");
        // When the reload fails, original stays null, so the next attempt after the cooldown tries
        // again.
        if (IrisOptions.set(OPTION, String.valueOf(density))) {
            original = own.get();
            changedPack = IrisOptions.pack();
        }
    }

    /** Stepping out: the pack's own value back. */
    private static void leave() {
        cooldown = COOLDOWN_TICKS;
        ShaderLog.info("water fog", "put back to " + original + " and the shaders reloaded");
        // original is cleared whatever set returns, so a failed restore is not retried.
        IrisOptions.set(OPTION, original);
        original = null;
    }

    /** Options store their numbers as text, so the comparison is of the value rather than of the
     * string. */
    private static boolean sameNumber(String text, double value) {
        try {
            // A tolerance of one millionth treats text such as "1" or "0.50" as equal to 1.0 or
            // 0.5. Text that is not a number never matches, so enter then writes.
            return Math.abs(Double.parseDouble(text) - value) < 1.0e-6;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
