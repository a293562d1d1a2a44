/*
 * Polls how far DH renders terrain once a second from the client tick and publishes it in
 * dhBlocks, which the fog code reads through blocks and distantHorizons. The poll runs only in the
 * zone with the mod loaded. Any failure to reach its settings by reflection sets broken, which
 * stops polling for good and leaves the reach at 0, so the fog keeps to the game's render
 * distance.
 */
package com.lorrato.abyssalascentcore.client.radmagstoric_zone.atmosphere;

import com.lorrato.abyssalascentcore.util.PackLevels;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * The zone's fog follows how far the player actually sees: with Distant Horizons rendering, its
 * render distance is polled here, so the fog can reach as far as its terrain.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class ZoneFogReach {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Ticks between polls: once a second. */
    private static final int EVERY = 20;


    /** DH's render distance in blocks; {@code 0} when DH is absent, not rendering, or the player is outside the zone. */
    private static volatile float dhBlocks;

    /**
     * Starts at 0, so the first END tick polls at once, and every EVERY-th tick after that.
     */
    private static int countdown;

    private static boolean broken;

    private ZoneFogReach() {}

    /**
     * The reach to build the fog to: DH's when it is further, else the game's render distance.
     */
    public static float blocks(final float renderDistance) {
        // Read once into a local, so the comparison and the result use the same value even if a
        // tick rewrites it; DH at 2048 blocks against a render distance of 192 returns 2048.
        final float dh = dhBlocks;
        return dh > renderDistance ? dh : renderDistance;
    }

    /**
     * Whether DH's reach is known, so the fog need not be held to the game's render distance.
     */
    public static boolean distantHorizons() {
        return dhBlocks > 0;
    }

    @SubscribeEvent
    public static void onClientTick(final TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each tick is counted once.
        if (event.phase != TickEvent.Phase.END || broken) return;
        if (--countdown > 0) return;
        countdown = EVERY;

        final ClientLevel level = Minecraft.m_91087_().f_91073_;
        final boolean inZone = level != null && level.m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE);

        // Read only in the zone and with DH loaded; 0 otherwise.
        dhBlocks = inZone && ModList.get().isLoaded("distanthorizons") ? readDh() : 0;
    }

    /**
     * The chunk distance DH renders terrain to, in blocks; {@code 0} when rendering is off or the
     * value cannot be read.
     *
     * <p>Read by reflection, as DH's API is not compiled against. A failure stops further polls.
     */
    private static float readDh() {
        try {
            final Class<?> delayed = Class.forName("com.seibel.distanthorizons.api.DhApi$Delayed");
            final Object configs = delayed.getField("configs").get(null);
            // No configs yet gives 0 without setting broken, so polling goes on.
            if (configs == null) return 0;

            final Object graphics = configs.getClass().getMethod("graphics").invoke(configs);
            if (!Boolean.TRUE.equals(value(graphics, "renderingEnabled"))) return 0;

            final Object chunks = value(graphics, "chunkRenderDistance");

            // Chunks times 16, so 128 chunks give 2048 blocks; a value that is not an Integer
            // gives 0.
            return chunks instanceof Integer c ? c * 16f : 0;
        } catch (final ReflectiveOperationException | RuntimeException | LinkageError e) {
            broken = true;
            LOGGER.warn("Could not read Distant Horizons' render distance; the zone's fog keeps to the game's render distance", e);
            return 0;
        }
    }

    /** {@code group.name().getValue()}, by reflection. */
    private static Object value(final Object group, final String name) throws ReflectiveOperationException {
        // A null setting throws a NullPointerException here, which readDh catches as a
        // RuntimeException and treats as a failure.
        final Object setting = group.getClass().getMethod(name).invoke(group);

        return setting.getClass().getMethod("getValue").invoke(setting);
    }
}
