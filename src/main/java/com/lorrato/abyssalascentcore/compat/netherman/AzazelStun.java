/*
 * Puts netherman's Azazel into a timed stun when the ring is used on him, reaching his synced
 * attack state and private attack timer through reflection. ring() checks a per-entity cooldown
 * and then either stuns at once through begin() or queues the entity in WAITING, which the server
 * tick retries until a deadline. Static maps keyed by entity UUID hold game-time deadlines for the
 * cooldown, the wait and the stun. openForHit() and closeAfterHit() are meant to be called as a
 * pair around a hit, with OPENED recording which entities need closing.
 */
package com.lorrato.abyssalascentcore.compat.netherman;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Stuns Azazel when the ring is used on him, by putting his attack state into
 * the stun state for a fixed time. A ring used while he is busy waits a short
 * while for him to become idle.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class AzazelStun {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int STUN_STATE = 2;
    private static final int STUN_TICKS = 100;
    /**
     * 20 × 45 = 900 ticks between stuns of the same Azazel, counted from the moment a stun begins.
     */
    private static final long COOLDOWN_TICKS = 20 * 45;
    private static final long WAIT_TICKS = 60;
    private static final ResourceLocation STUN_SOUND = new ResourceLocation("netherman", "defence");

    /** Attack state set during the stun so a hit can land. */
    private static final int HIT_STATE = 1;

    /**
     * Game time from which the ring may stun this Azazel again; entries are never removed, and a
     * time in the past simply no longer blocks.
     */
    private static final Map<UUID, Long> READY = new HashMap<>();
    /** Rung while Azazel was busy; the stun is retried until the game time stored here. */
    private static final Map<UUID, Long> WAITING = new HashMap<>();
    /**
     * Game time at which the current stun ends; stunned() compares it with the level's game time.
     */
    private static final Map<UUID, Long> STUNNED = new HashMap<>();
    /** Opened to a hit, and so to be closed again afterwards. */
    private static final Set<UUID> OPENED = new HashSet<>();

    /**
     * Both fields are looked up on the class of the first Azazel seen and then reused for every
     * later one.
     */
    private static Field stateField;
    private static Field timerField;

    private AzazelStun() {}

    /**
     * The ring was used on {@code azazel}: stun him if he is idle, otherwise
     * wait for him to become idle. Returns the remaining cooldown in ticks, or
     * 0 when the ring may be used.
     */
    public static long ring(Entity azazel) {
        // Example: with READY at 1000 and a game time of 950, the method returns 50; at 1000 or
        // later it goes on to try the stun.
        long now = azazel.m_9236_().m_46467_();
        Long ready = READY.get(azazel.m_20148_());
        if (ready != null && ready > now) return ready - now;
        // A ring while a wait is already queued neither resets its deadline nor queues a second
        // try.
        if (WAITING.containsKey(azazel.m_20148_())) return 0;
        if (!begin(azazel, now)) {
            WAITING.put(azazel.m_20148_(), now + WAIT_TICKS);
        }
        return 0;
    }

    private static boolean begin(Entity azazel, long now) {
        try {
            if (timerField == null) {
                timerField = azazel.getClass().getDeclaredField("attackTimer");
                timerField.setAccessible(true);
            }
            EntityDataAccessor<Integer> state = stateAccessor(azazel);
            // Only a state of 0 counts as idle; anything else returns false, so the caller queues
            // a wait or keeps retrying.
            if (azazel.m_20088_().m_135370_(state) != 0) return false;
            azazel.m_20088_().m_135381_(state, STUN_STATE);
            // The entity's own timer is set to the same 100 ticks as the STUNNED deadline, so both
            // run out together.
            timerField.setInt(azazel, STUN_TICKS);
            READY.put(azazel.m_20148_(), now + COOLDOWN_TICKS);
            STUNNED.put(azazel.m_20148_(), now + STUN_TICKS);
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(STUN_SOUND);
            if (sound != null) {
                azazel.m_9236_().m_6263_(null, azazel.m_20185_(), azazel.m_20186_(), azazel.m_20189_(),
                        sound, SoundSource.HOSTILE, 1.0F, 1.0F);
            }
            return true;
        } catch (ReflectiveOperationException ex) {
            LOGGER.warn("Could not stun Azazel", ex);
            READY.put(azazel.m_20148_(), now + COOLDOWN_TICKS);
            return true;
        }
    }

    private static EntityDataAccessor<Integer> stateAccessor(Entity azazel) throws ReflectiveOperationException {
        // getField finds only public fields, and the accessor is read as a static with a null
        // receiver.
        if (stateField == null) stateField = azazel.getClass().getField("ATTACK_STATE");
        @SuppressWarnings("unchecked")
        EntityDataAccessor<Integer> accessor = (EntityDataAccessor<Integer>) stateField.get(null);
        return accessor;
    }

    /** Whether Azazel's stun is still running. */
    public static boolean stunned(Entity azazel) {
        Long until = STUNNED.get(azazel.m_20148_());
        return until != null && until > azazel.m_9236_().m_46467_();
    }

    /** While stunned, switch Azazel to the hit state so a hit can land. */
    public static void openForHit(Entity azazel) {
        if (!stunned(azazel)) return;
        try {
            azazel.m_20088_().m_135381_(stateAccessor(azazel), HIT_STATE);
            OPENED.add(azazel.m_20148_());
        } catch (ReflectiveOperationException ex) {
            LOGGER.warn("Could not open Azazel's stun to a hit", ex);
        }
    }

    /** After the hit, put Azazel back into the stun state if he is still stunned. */
    public static void closeAfterHit(Entity azazel) {
        // Because the entry is removed from OPENED first, a close without an earlier successful
        // open does nothing, and a second close for the same hit is ignored.
        if (!OPENED.remove(azazel.m_20148_())) return;
        try {
            EntityDataAccessor<Integer> state = stateAccessor(azazel);
            // If the stun has run out, or another state has been set since the hit opened it, the
            // state is left alone.
            if (stunned(azazel) && azazel.m_20088_().m_135370_(state) == HIT_STATE) {
                azazel.m_20088_().m_135381_(state, STUN_STATE);
            }
        } catch (ReflectiveOperationException ex) {
            LOGGER.warn("Could not close Azazel's stun after a hit", ex);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || WAITING.isEmpty()) return;
        var server = event.getServer();
        Iterator<Map.Entry<UUID, Long>> it = WAITING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            Entity azazel = find(server, entry.getKey());
            // A wait is dropped when the Azazel can't be found in any server level, has died, or
            // its deadline (ring time plus 60 ticks) has passed.
            if (azazel == null || !azazel.m_6084_() || azazel.m_9236_().m_46467_() > entry.getValue()) {
                it.remove();
                continue;
            }
            // A wait that is still busy stays queued and is tried again on the next tick.
            if (begin(azazel, azazel.m_9236_().m_46467_())) it.remove();
        }
    }

    private static Entity find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity != null) return entity;
        }
        return null;
    }
}
