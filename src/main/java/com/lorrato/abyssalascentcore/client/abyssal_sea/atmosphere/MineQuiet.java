/*
 * Holds a flag, set from outside, for whether the player is in a mine zone, and combines it with a
 * check of the current level's dimension to decide whether things should stay quiet. Each client
 * tick while the flag is set, any music is stopped unless the zone's own track is playing. Logging
 * out clears the flag.
 */
package com.lorrato.abyssalascentcore.client.abyssal_sea.atmosphere;

import com.lorrato.abyssalascentcore.client.sounds.dimension.ZoneMusic;
import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Decides, in one place, whether things should stay quiet: while the player is in a mine zone or in the
 * Abyssal Sea.
 *
 * <p>{@link #onLoggingOut} clears the mine flag so it never leaks into the next world.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class MineQuiet {

    /**
     * Volatile, so a value written by set is seen by readers on other threads.
     */
    private static volatile boolean inMines;

    private MineQuiet() {}

    /**
     * Sets whether the player is inside a mine zone.
     */
    public static void set(boolean in) {
        inMines = in;
    }

    /**
     * True while the player stands inside a mine zone.
     */
    public static boolean inMines() {
        return inMines;
    }

    /**
     * True while the client level is the Abyssal Sea.
     */
    public static boolean inAbyssalSea() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // A null level, before a world is loaded, counts as not being in the Abyssal Sea.
        return level != null && level.m_46472_().equals(PackLevels.ABYSSAL_SEA);
    }

    /**
     * True while in a mine zone or in the Abyssal Sea.
     */
    public static boolean quiet() {
        // The mine flag is checked first, so the level lookup runs only when it is false.
        return inMines || inAbyssalSea();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();

        // In the mines, stop any music that is not the zone's own track.
        if (inMines && !ZoneMusic.trackPlaying()) {
            // Passing null as the sound stops every sound in the music source. This runs every
            // tick, so other music that starts is cut within a tick until the zone track plays.
            mc.m_91106_().m_120386_(null, SoundSource.MUSIC);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Runs on logout so the flag starts false in the next world.
        inMines = false;
    }
}
