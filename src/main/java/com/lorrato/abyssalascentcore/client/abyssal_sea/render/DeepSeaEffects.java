/*
 * Gives the Abyssal Sea its dimension effects and drives them from client events. A tick handler
 * eases the shared static clearness toward a target set by the distance AbyssConduits reports from
 * the player's eyes. The lightmap hook and the fog handler both read clearness, so light and fog
 * open up together. Logging out resets it and clears the conduit and respirator client state.
 */
package com.lorrato.abyssalascentcore.client.abyssal_sea.render;

import com.lorrato.abyssalascentcore.debug.DarkWaterToggle;
import com.lorrato.abyssalascentcore.debug.DeepSeaRenderLimits;
import com.lorrato.abyssalascentcore.items.respirator.Respirators;
import com.lorrato.abyssalascentcore.pack.abyss.AbyssConduits;
import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * The Abyssal Sea's look: a near-black blue fog, no sky, a dark lightmap, and a short fog distance,
 * all eased open near an abyss conduit.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class DeepSeaEffects extends DimensionSpecialEffects {

    public static final DeepSeaEffects INSTANCE = new DeepSeaEffects();

    /**
     * The fog colour is returned by m_5927_ and also pushed into the fog colour event, so both
     * paths give the same colour.
     */
    private static final float FOG_RED = 0.004f;
    private static final float FOG_GREEN = 0.012f;
    private static final float FOG_BLUE = 0.035f;

    // Tint multiplied onto every lightmap cell.
    private static final float LIGHT_RED = 0.70f;
    private static final float LIGHT_GREEN = 0.85f;
    private static final float LIGHT_BLUE = 1f;

    // Block light levels up to this stay black; the ramp above it is shaped by LIGHT_CURVE.
    private static final float DARK_UP_TO = 5f;
    private static final double LIGHT_CURVE = 1.4;

    // The least brightness every lightmap cell gets at full clearness.
    private static final float CLEAR_GLOW = 0.22f;
    /** How fast clearness follows its target, per client tick. */
    private static final float CLEAR_EASE = 0.05f;
    /** The width, in blocks, of the band over which clearness rises from none to full. */
    private static final float CLEAR_EDGE = 16f;

    private DeepSeaEffects() {
        // No clouds, ground, no sky, no forced bright lightmap, no constant ambient light.
        super(Float.NaN, true, SkyType.NONE, false, false);
    }

    public static boolean isDeepSea(Level level) {
        // Compare the full key, not just the path.
        return level != null && level.m_46472_().equals(PackLevels.ABYSSAL_SEA);
    }

    @Override
    public Vec3 m_5927_(Vec3 biomeFogColour, float brightness) {
        return new Vec3(FOG_RED, FOG_GREEN, FOG_BLUE);
    }

    @Override
    public boolean m_5781_(int x, int z) {
        return true; // fog everywhere
    }

    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarkenFactor,
                                     float blockLightRedFlicker, float skyLight,
                                     int pixelX, int pixelY, Vector3f colors) {
        // Debug lever: with the dark water switched off, the lightmap is left untouched.
        if (DarkWaterToggle.disabled()) { colors.set(1f, 1f, 1f); return; }

        float clear = clearness;
        // The dark part of the ramp shrinks to nothing at full clearness.
        float darkUpTo = DARK_UP_TO * (1f - clear);
        // Gives this cell's place on the ramp above the dark band, clamped at 0. At clearness 0
        // with pixelX 10, darkUpTo is 5 and pos is (10 − 5) / 10 = 0.5; any pixelX of 5 or below
        // gives 0.
        float pos = Math.max(0f, (pixelX - darkUpTo) / (15f - darkUpTo));

        // A gamma curve whose power falls from LIGHT_CURVE to 1 as clearness rises.
        float x = (float) Math.pow(pos, LIGHT_CURVE + (1f - LIGHT_CURVE) * clear);
        // With pos 0.5 at clearness 0, the curve gives 0.5^1.4 ≈ 0.38, which this offset flicker
        // value then scales.
        float ramp = blockLightRedFlicker - 0.5f;
        x *= ramp;
        // Sets a floor from clearness: at full clearness no cell is darker than 0.22, and at half
        // clearness none is darker than 0.11. At clearness 0 the floor is 0, so black cells stay
        // black.
        x = Math.max(x, clear * CLEAR_GLOW);
        // Warm block-light colouring: green and blue fall behind red as the light dims.
        colors.set(x, x * ((x * 0.6f + 0.4f) * 0.6f + 0.4f), x * (x * x * 0.6f + 0.4f));
        // Worked through: x = 0.5 gives (0.5, 0.41, 0.275) before the tint, and x = 1 gives (1, 1,
        // 1), which the tint turns into (0.7, 0.85, 1).
        colors.mul(LIGHT_RED, LIGHT_GREEN, LIGHT_BLUE);
    }

    /** How far the darkness has cleared, in {@code [0, 1]}. */
    private static float clearness;

    /** The current clearness: see {@link #clearness}. */
    public static float clearness() {
        return clearness;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The event fires in both phases; taking only END keeps the ease to one step per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        float target = 0f;
        if (mc.f_91074_ != null && isDeepSea(mc.f_91073_)) {
            // Example for the ramp below: a conduit 92 blocks away gives (100 − 92) / 16 = 0.5, 84
            // blocks or closer gives 1, and 100 or farther gives 0. With no player or outside the
            // sea the target stays 0, so clearness decays back to dark.
            double distance = AbyssConduits.distance(mc.f_91073_, mc.f_91074_.m_146892_());
            // None beyond 100 blocks, full within CLEAR_EDGE blocks less.
            target = (float) Math.max(0, Math.min(1, (100 - distance) / CLEAR_EDGE));
        }
        // Eased, so the picture never snaps.
        clearness += (target - clearness) * CLEAR_EASE;
        // Each tick closes 5% of the gap, so from 0 toward 1 the first tick gives 0.05. Easing
        // only approaches 0 and never reaches it, so below 0.001 the value is snapped to exactly 0
        // to bring the lightmap back to its fully dark form.
        if (clearness < 0.001f) clearness = 0;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears per-session client state, so the next world starts dark and without the last
        // session's conduit and respirator data.
        AbyssConduits.clearClient();
        Respirators.clearClient();
        clearness = 0;
    }

    /**
     * With the dark water off, pushes fog out of the way; in the sea otherwise, caps the far fog at
     * the sea's render distance and pulls the near fog in, less so the clearer it is.
     */
    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        // Debug lever: with the dark water off, no water or deep-sea fog.
        if (DarkWaterToggle.disabled() && (event.getType() == FogType.WATER || isDeepSea(Minecraft.m_91087_().f_91073_))) {
            event.setNearPlaneDistance(100_000f);
            event.setFarPlaneDistance(100_000f);
            // Cancelling is what makes Forge use the changed plane distances.
            event.setCanceled(true);
        } else if (isDeepSea(Minecraft.m_91087_().f_91073_)) {
            LocalPlayer p = Minecraft.m_91087_().f_91074_;
            int chunks = p == null ? DeepSeaRenderLimits.distance() : DeepSeaRenderLimits.distance(p);
            if (chunks <= 0) return; // No limit: keep the fog as it is.
            // Converts chunks to blocks, 4 short of the edge: 4 chunks give a far plane of at most
            // 60 blocks, and a far plane already nearer than that is kept.
            float target = chunks * 16f - 4f;
            float far = Math.min(event.getFarPlaneDistance(), target);
            event.setFarPlaneDistance(far);
            // The near plane sits at 25% of far when dark and rises to 70% at full clearness: with
            // far at 60 that is 15 and 42 blocks. It never goes beyond the near plane already set.
            event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), far * (0.25f + 0.45f * clearness)));
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        if (isDeepSea(Minecraft.m_91087_().f_91073_)) {
            event.setRed(FOG_RED);
            event.setGreen(FOG_GREEN);
            event.setBlue(FOG_BLUE);
        }
    }
}
