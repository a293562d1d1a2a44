/*
 * Supplies the zone's dimension effects as two shared instances and picks one per call by whether
 * a shader pack is active, so switching packs needs no rebuilt state. Both darken fog toward a
 * small floor and never report thick fog; they differ only in sky type and lightmap factor.
 */
package com.lorrato.abyssalascentcore.client.radmagstoric_zone.atmosphere;

import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;
import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The zone's dimension effects: one set for plain rendering, with no sky and a dimmed lightmap,
 * and one for shader packs, with a normal sky and the lightmap left as it is.
 */
public final class ZoneEffects extends DimensionSpecialEffects {
    /** Lightmap multiplier without a shader pack. */
    private static final float PLAIN_LIGHT = 0.8F;

    private static final ZoneEffects PLAIN = new ZoneEffects(SkyType.NONE, PLAIN_LIGHT);
    private static final ZoneEffects SHADED = new ZoneEffects(SkyType.NORMAL, 1f);

    private final float light;

    private ZoneEffects(final SkyType sky, final float light) {
        // A NaN cloud height, which the game treats as no clouds; the remaining flags are the same
        // for both instances.
        super(Float.NaN, true, sky, false, false);
        this.light = light;
    }

    /** Dims the lightmap by this set's light factor. */
    @Override
    public void adjustLightmapColors(final ClientLevel level, final float partialTicks,
                                     final float skyDarken, final float blockLightRedFlicker,
                                     final float skyLight, final int pixelX, final int pixelY,
                                     final Vector3f colors) {
        // Only PLAIN scales: each channel is multiplied by 0.8, so a full 1.0 becomes 0.8, while
        // SHADED's factor of 1 leaves colors untouched.
        if (light < 1f) colors.mul(light);
    }

    /**
     * The effects for the zone: {@link #SHADED} with a shader pack in use, {@link #PLAIN}
     * without; {@code null} for any other level or none.
     */
    public static ZoneEffects forLevel(final Level level) {
        // Callers must handle null, which also covers having no level at all.
        if (level == null || !level.m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE)) return null;

        return ShaderPacks.inUse() ? SHADED : PLAIN;
    }

    /**
     * Darkens the fog with the brightness, keeping a small floor that is a little higher in blue.
     */
    @Override
    public Vec3 m_5927_(final Vec3 fogColor, final float brightness) {
        // Brightness 0 gives factors 0.06, 0.06 and 0.09, brightness 0.5 gives 0.53, 0.53 and
        // 0.545, and brightness 1 gives 1 on every channel.
        return fogColor.m_82542_(brightness * 0.94F + 0.06F, brightness * 0.94F + 0.06F, brightness * 0.91F + 0.09F);
    }

    /** Never thick fog at any column. */
    @Override
    public boolean m_5781_(int x, int z) {
        return false;
    }
}
