/*
 * Plays a horn sound to a server player when they enter the AbyssalSea.WASTELAND area of the
 * ABYSSAL_SEA level, checking every tenth tick. INSIDE remembers who was already inside at the
 * last check, so the sound only fires on the way in. LAST holds the level time of each player's
 * last horn, which keeps horns at least INTERVAL_TICKS apart.
 */
package com.lorrato.abyssalascentcore.pack.items;

import com.lorrato.abyssalascentcore.util.PackLevels;
import com.lorrato.abyssalascentcore.worldgen.sea.AbyssalSea;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WastelandHorn {

    private static final ResourceLocation HORN =
            new ResourceLocation("aquamirae", "entity.captain_cornelia.horn");
    private static final float VOLUME = 0.5F;

    private static final float PITCH = 0.2F;
    private static final int INTERVAL_TICKS = 600;

    private static final int EVERY = 10;
    private static final Set<UUID> INSIDE = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    private WastelandHorn() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Checks run only when the player's tick counter is a multiple of 10, so an entry is
        // noticed up to 10 ticks late.
        if (player.f_19797_ % EVERY != 0) {
            return;
        }

        boolean inside = player.m_9236_().m_46472_() == PackLevels.ABYSSAL_SEA
                && !player.m_5833_()
                && player.m_9236_().m_204166_(player.m_20183_()).m_203565_(AbyssalSea.WASTELAND);
        if (!inside) {
            // Failing any condition clears the inside mark, so the next check that passes counts
            // as a new entry.
            INSIDE.remove(player.m_20148_());
            return;
        }

        // Only sound on entering the wasteland, and not more often than the interval
        if (INSIDE.add(player.m_20148_())) {
            // The inside mark is set even when the interval blocks the sound, so the player must
            // leave and come back before another try.
            long now = player.m_9236_().m_46467_();
            Long last = LAST.get(player.m_20148_());
            // Example: horn at time 1000; coming back at 1400 gives 400, below 600, so no sound,
            // while at 1600 it plays. A time earlier than the stored one also plays.
            if (last == null || now - last >= INTERVAL_TICKS || now < last) {
                LAST.put(player.m_20148_(), now);

                // The registered sound is used when present; otherwise a sound event is built from
                // the same id with SoundEvent.m_262824_.
                SoundEvent horn = ForgeRegistries.SOUND_EVENTS.getValue(HORN);
                if (horn == null) {
                    horn = SoundEvent.m_262824_(HORN);
                }
                player.m_6330_(horn, SoundSource.AMBIENT, VOLUME, PITCH);
            }
        }
    }
}
