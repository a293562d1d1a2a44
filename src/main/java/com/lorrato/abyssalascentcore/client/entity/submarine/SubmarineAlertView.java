/*
 * Counts down queued warning flashes on the client tick, each BEAT ticks long, and plays the
 * warning sound as each flash begins. start adds to the count, and lit and underway let renderers
 * query the state for a given submarine. The count is cleared when the player leaves the vehicle
 * or level, or logs out.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Flashes a warning on the submarine the local player rides, playing the warning sound at the start
 * of each flash.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class SubmarineAlertView {

    /** Ticks per warning flash: lit for the first half, dark for the second. */
    public static final int BEAT = 20;

    private static final ResourceLocation WARNING =
            new ResourceLocation("alexscaves", "submarine_sonar");

    /**
     * Flashes still to run; start adds to it, so calls stack.
     */
    private static int remaining;
    /**
     * Tick within the current flash, from 0 to BEAT - 1.
     */
    private static int phase;

    private SubmarineAlertView() {}

    /** Queues this many warning flashes. */
    public static void start(int flashes) {
        remaining += flashes;
    }

    /** Whether the warning is in its lit half and the local player rides this submarine. */
    public static boolean lit(Entity submarine) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The lit half is phases 0 to 9, a fixed 10 that does not follow BEAT.
        return remaining > 0 && phase < 10
                && minecraft.f_91074_ != null
                && minecraft.f_91074_.m_20202_() == submarine;
    }

    /** Whether a warning is running and the local player rides this submarine. */
    public static boolean underway(Entity submarine) {
        Minecraft minecraft = Minecraft.m_91087_();
        return remaining > 0 && minecraft.f_91074_ != null
                && minecraft.f_91074_.m_20202_() == submarine;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || remaining <= 0) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // With no player, no level or no ridden vehicle, queued flashes are dropped, not held.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || minecraft.f_91074_.m_20202_() == null) {
            clear();
            return;
        }
        // A paused game holds the flashes where they are.
        if (minecraft.m_91104_()) return;
        // Example: start(3) sounds at phase 0 of each flash; after 60 unpaused ticks remaining
        // reaches 0 and ticking stops.
        if (phase == 0) sound(minecraft);
        if (++phase >= BEAT) {
            phase = 0;
            remaining--;
        }
    }

    /** Plays the warning sound for one flash. */
    private static void sound(Minecraft minecraft) {
        // A sound missing from the registry leaves the flash silent rather than failing.
        SoundEvent warning = ForgeRegistries.SOUND_EVENTS.getValue(WARNING);
        if (warning != null) {
            minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(warning, 1.0f, 1.0f));
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private static void clear() {
        remaining = 0;
        phase = 0;
    }
}
