/*
 * Every CHECK_EVERY server ticks, tracks which players MineBounds places inside the mines and
 * tells each client when that changes, then plays whispers near players in the mines at random
 * intervals. The whisper plays only when the netherman whisper sound is registered; otherwise the
 * enter and leave messages still go out but no sound plays. NEXT holds each player's earliest tick
 * for the next whisper, and IN_MINES holds the players last reported as inside. playNow plays one
 * whisper at once and leaves NEXT unchanged.
 */
package com.lorrato.abyssalascentcore.pack.abyss;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.registry.AbyssalSounds;
import com.lorrato.abyssalascentcore.worldgen.mine.MineBounds;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class MineWhispers {
    private static final ResourceLocation WHISPER =
            new ResourceLocation("netherman", "whisper");

    private static final float VOLUME = 0.5f;
    private static final float PITCH = 0.1f;

    private static final int SPREAD = 10;
    private static final int BURIED = 3;

    private static final int LEAST_GAP = 400;
    private static final int MOST_GAP = 1200;
    private static final int CHECK_EVERY = 20;

    /**
     * Server tick at which a player may next hear a whisper; a missing entry means the next check
     * may play one.
     */
    private static final Map<UUID, Long> NEXT = new ConcurrentHashMap<>();

    private static final Set<UUID> IN_MINES = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        IN_MINES.remove(event.getEntity().m_20148_());
        NEXT.remove(event.getEntity().m_20148_());
    }

    private MineWhispers() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || event.getServer().m_129921_() % CHECK_EVERY != 0) {
            return;
        }

        // Looked up once per pass; null means the whisper sound is not registered.
        SoundEvent sound = sound();

        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            ServerLevel level = player.m_284548_();
            boolean in = MineBounds.inMine(level, player.m_20183_());
            // Notify the client only when the player enters or leaves the mines.
            if (in ? IN_MINES.add(player.m_20148_()) : IN_MINES.remove(player.m_20148_())) {
                AbyssalNetwork.sendInMines(player, in);
            }
            if (sound == null || !in || player.m_5833_()) {
                continue;
            }
            long now = player.f_8924_.m_129921_();
            Long next = NEXT.get(player.m_20148_());
            if (next != null && now < next) {
                continue;
            }
            play(level, sound, player);
            // The next gap is LEAST_GAP plus nextInt(801), so 400 to 1200 ticks. Checks run every
            // 20 ticks, so the real wait rounds up to the next check.
            NEXT.put(player.m_20148_(), now + LEAST_GAP + level.m_213780_().m_188503_(MOST_GAP - LEAST_GAP + 1));
        }
    }

    private static void play(ServerLevel level, SoundEvent sound, ServerPlayer player) {
        RandomSource random = level.m_213780_();
        // Starts at a random offset of -SPREAD to SPREAD on each axis from the player's block.
        BlockPos.MutableBlockPos at = player.m_20183_().m_122032_();
        at.m_122184_(random.m_188503_(SPREAD * 2 + 1) - SPREAD, random.m_188503_(SPREAD * 2 + 1) - SPREAD,
                random.m_188503_(SPREAD * 2 + 1) - SPREAD);
        // Up to 1 + nextInt(BURIED) times, so 1 to 3, the point moves by -1 to 1 on each axis
        // while its block has no collision shape. The loop stops early once the point lands in a
        // block with a collision shape.
        for (int into = 1 + random.m_188503_(BURIED); into-- > 0
                && level.m_8055_(at).m_60812_(level, at).m_83281_();) {
            at.m_122184_(random.m_188503_(3) - 1, random.m_188503_(3) - 1, random.m_188503_(3) - 1);
        }
        // Played at the block centre with no excluded player, so every player in range hears it,
        // at low volume and very low pitch.
        level.m_6263_(null, at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5, sound, SoundSource.HOSTILE, VOLUME, PITCH);
    }

    private static SoundEvent sound() {
        return ForgeRegistries.SOUND_EVENTS.containsKey(WHISPER) ? AbyssalSounds.MINE_WHISPER.get() : null;
    }

    /**
     * Returns false without playing when the sound is not registered.
     */
    public static boolean playNow(ServerPlayer player) {
        SoundEvent sound = sound();
        if (sound == null) {
            return false;
        }
        play(player.m_284548_(), sound, player);
        return true;
    }
}
