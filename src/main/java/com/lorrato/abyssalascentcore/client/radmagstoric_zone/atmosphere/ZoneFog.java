/*
 * Shapes fog in the zone through two Forge viewport events. onFog sets where the fog starts and
 * ends from the reach ZoneFogReach reports. onFogColour, only with a shader pack, replaces the fog
 * colour with ZoneBiomeColour's eased value, and resets that value once the player is in another
 * level. skyColour and starless are queries for other code to call with a level.
 */
package com.lorrato.abyssalascentcore.client.radmagstoric_zone.atmosphere;

import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;
import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The zone's fog: pulled in to a fraction of the reach, and with a shader pack, coloured by the
 * biome at the camera.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class ZoneFog {
    /** The distance to the far plane, as a fraction of the reach. */
    private static final float FAR = 0.78F;
    /** Where the fog begins, as a fraction of the far plane. */
    private static final float NEAR = 0.25F;

    private ZoneFog() {}

    /**
     * Whether the level is drawn without stars: true in the zone.
     */
    public static boolean starless(final ClientLevel level) {
        return level.m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE);
    }

    /**
     * Lowest priority, so it runs after other handlers and its distances are the ones that stay.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFog(final ViewportEvent.RenderFog event) {
        final ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !level.m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE)) return;
        // Only when the camera is not in a fluid or powder snow; those fog types keep the game's
        // own fog.
        if (event.getType() != FogType.NONE) return;

        final float reach = ZoneFogReach.blocks(Minecraft.m_91087_().f_91063_.m_109152_());
        // Example: a reach of 256 blocks gives far = 199.68 and near = 49.92.
        float far = reach * FAR;
        // With Distant Horizons the fog may reach past the game's own far plane.
        if (!ZoneFogReach.distantHorizons()) far = Math.min(event.getFarPlaneDistance(), far);

        event.setFarPlaneDistance(far);
        event.setNearPlaneDistance(far * NEAR);

        // Forge applies the new near and far distances only when the event is cancelled.
        event.setCanceled(true);
    }

    /**
     * The zone's sky colour while a shader pack is in use, from {@link ZoneBiomeColour#sky};
     * {@code null} elsewhere, without a pack, or when there is no colour.
     */
    public static Vec3 skyColour(final ClientLevel level) {
        if (!level.m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE) || !ShaderPacks.inUse()) return null;

        final float[] sky = ZoneBiomeColour.sky();
        return sky == null ? null : new Vec3(sky[0], sky[1], sky[2]);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColour(final ViewportEvent.ComputeFogColor event) {
        final ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !level.m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE)) {
            // Outside the zone: drop the eased colour, so the next visit starts afresh.
            if (level != null) ZoneBiomeColour.reset();
            return;
        }
        // Without a shader pack the game's fog colour stays, and the ease is not advanced.
        if (!ShaderPacks.inUse()) return;

        // The biome at the camera.
        final float[] colour = ZoneBiomeColour.fog(level, event.getCamera().m_90588_());
        // Null when neither biome nor config gives a colour; the event's own colour then stays.
        if (colour == null) return;

        event.setRed(colour[0]);
        event.setGreen(colour[1]);
        event.setBlue(colour[2]);
    }

}
