/*
 * Runs a boss-fight test with fake-player bots. start picks the nearest living entity accepted by
 * BossScaling.isScaled near the calling player and arms a pending spawn; the server tick then
 * spawns one bot every 5 ticks through the fakeplayer command. Each new bot is looked up by name,
 * placed on a ring around the caller, given a copy of the caller's inventory and a BotBrain state
 * aimed at that boss, and tracked in BOTS. On every later tick each tracked bot's brain is ticked
 * with the shared list of living bots. stop removes the tracked bots by command and cancels
 * pending spawns.
 */
package com.lorrato.abyssalascentcore.debug;

import com.lorrato.abyssalascentcore.debug.bots.BotBrain;
import com.lorrato.abyssalascentcore.debug.bots.BotState;
import com.lorrato.abyssalascentcore.pack.bosses.BossScaling;
import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fake-player bots that fight the boss closest to the caller. They are spawned one at a time with
 * {@code /fakeplayer spawn}, then set up through the API and driven by BotBrain.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class BossTestBots {

    /**
     * Bot names are this prefix plus a two-digit slot number, for example AA_Fighter_03; the same
     * name is used to find the player after the spawn command and to remove it later.
     */
    private static final String PREFIX = "AA_Fighter_";
    /** Radius of the ring the bots are placed on around the caller. */
    private static final double SPAWN_RING = 2.0;
    /** Ticks between two spawns. */
    private static final int SPAWN_EVERY = 5;
    /** Radius searched for the boss to focus. */
    private static final double FIND_BOSS = 30.0;
    /**
     * Written into each bot's profile as its textures property right after it appears.
     */
    private static final String NO_SKIN = "eyJ0ZXh0dXJlcyI6e319";

    /**
     * Keyed by bot name; insertion order is spawn order, so describe and the tick loop visit bots
     * by slot.
     */
    private static final Map<String, BotState> BOTS = new LinkedHashMap<>();
    /** Immortal bots are healed and fed every 20 ticks. */
    private static boolean immortal;

    /** Source the bots are spawned from, one every {@link #SPAWN_EVERY} ticks. */
    private static CommandSourceStack spawnSource;
    /**
     * Number of bots requested; it ends the spawn sequence and is the divisor for the ring angle.
     */
    private static int spawnTotal;
    /** Number of the next bot to spawn; 0 when no spawn is pending. */
    private static int spawnNext;
    /** The boss that the bots fight, if one was found at start. */
    private static UUID focus;

    private BossTestBots() {
    }

    /**
     * Returns the requested count rather than the number actually spawned, since spawning only
     * happens on later ticks; returns 0 when the source is not a player.
     */
    public static int start(CommandSourceStack source, int count, boolean alive) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            return 0;
        }
        // Removes bots from an earlier run first; stop also clears spawnSource, so the new source
        // must be set after this call.
        stop(source.m_81377_());
        immortal = alive;
        BotBrain.reset();
        // The boss is chosen once here; each bot spawned later checks again whether it still
        // exists and is alive.
        focus = closestBoss(player);
        spawnSource = source;
        spawnTotal = count;
        spawnNext = 1;
        return count;
    }

    private static UUID closestBoss(ServerPlayer player) {
        LivingEntity best = null;
        // The bound is the square of the search radius, 30 × 30 = 900, so a candidate is kept only
        // when its m_20280_ value is below 900 and below the best so far.
        double bestDist = FIND_BOSS * FIND_BOSS;
        for (LivingEntity candidate : player.m_9236_().m_6443_(
                LivingEntity.class, player.m_20191_().m_82400_(FIND_BOSS), BossScaling::isScaled)) {
            double d = candidate.m_20280_(player);
            if (candidate.m_6084_() && d < bestDist) {
                bestDist = d;
                best = candidate;
            }
        }
        return best == null ? null : best.m_20148_();
    }

    /** Spawns one bot and places it on the ring around the caller; stops spawning once the caller
     *  is gone. */
    private static void spawnNext(MinecraftServer server) {
        ServerPlayer player = spawnSource.m_230896_();
        if (player == null || player.m_213877_()) {
            spawnNext = 0;
            return;
        }
        // Slots run from 1 to spawnTotal: with 3 bots the calls use slots 1, 2, 3, and the third
        // sets spawnNext to 0 so no fourth spawn follows.
        int slot = spawnNext++;
        if (slot >= spawnTotal) {
            spawnNext = 0;
        }
        String name = String.format(java.util.Locale.ROOT, "%s%02d", PREFIX, slot);
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        String spawn = String.format(java.util.Locale.ROOT,
                "execute in %s positioned %.2f %.2f %.2f run fakeplayer spawn %s",
                dim, player.m_20185_(), player.m_20186_(), player.m_20189_(), name);
        // The command runs with the caller's source; if it fails, the lookup below gives null and
        // the slot is used up without a tracked bot.
        server.m_129892_().m_230957_(spawnSource, spawn);
        ServerPlayer bot = server.m_6846_().m_11255_(name);
        if (bot != null) {
            bot.m_143403_(GameType.SURVIVAL);
            bot.m_36316_().getProperties().put("textures", new Property("textures", NO_SKIN));
            // Slots are spread evenly: with 4 bots, slots 1 to 4 get angles 0, 90, 180 and 270
            // degrees on the 2-block ring.
            double angle = Math.PI * 2.0 * (slot - 1) / spawnTotal;
            bot.m_8999_(player.m_284548_(),
                    player.m_20185_() + Math.cos(angle) * SPAWN_RING, player.m_20186_(),
                    player.m_20189_() + Math.sin(angle) * SPAWN_RING,
                    player.m_146908_(), 0.0F);
            // Each test bot carries a copy of the operator's inventory.
            bot.m_150109_().m_36006_(player.m_150109_());
            BotState state = BotBrain.create(bot, name, slot - 1, spawnTotal);
            // The focus may have died or unloaded since start; in that case the bot gets no boss.
            if (focus != null && player.m_284548_().m_8791_(focus) instanceof LivingEntity boss
                    && boss.m_6084_()) {
                BotBrain.setBoss(state, boss);
            }
            BOTS.put(name, state);
        }
    }

    public static void stop(MinecraftServer server) {
        for (String name : BOTS.keySet()) {
            server.m_129892_().m_230957_(server.m_129893_(), "fakeplayer remove " + name);
        }
        BOTS.clear();
        spawnNext = 0;
        spawnSource = null;
    }

    /**
     * True only once at least one bot has been spawned, so it is still false while the first spawn
     * is pending.
     */
    public static boolean running() {
        return !BOTS.isEmpty();
    }

    /** One status line per bot. */
    public static List<String> describe(MinecraftServer server) {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, BotState> entry : BOTS.entrySet()) {
            // The player lookup gives null for a bot that is no longer online, and that null is
            // passed on as is.
            lines.add(BotBrain.describe(entry.getValue(),
                    server.m_6846_().m_11255_(entry.getKey())));
        }
        return lines;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        long time = server.m_129921_();
        // spawnNext above 0 means spawns are pending; the modulo spaces them 5 ticks apart.
        if (spawnNext > 0 && time % SPAWN_EVERY == 0) {
            spawnNext(server);
        }
        if (BOTS.isEmpty()) {
            return;
        }
        // The living bots, collected once for all brains.
        List<ServerPlayer> allies = new ArrayList<>();
        for (String name : BOTS.keySet()) {
            ServerPlayer bot = server.m_6846_().m_11255_(name);
            if (bot != null && bot.m_6084_()) {
                allies.add(bot);
            }
        }
        for (Map.Entry<String, BotState> entry : BOTS.entrySet()) {
            ServerPlayer bot = server.m_6846_().m_11255_(entry.getKey());
            if (bot == null) {
                continue;
            }
            // Only living bots are topped up, and only on every 20th tick.
            if (immortal && time % 20 == 0 && bot.m_6084_()) {
                bot.m_21153_(bot.m_21233_());
                bot.m_36324_().m_38705_(20);
            }
            BotBrain.tick(entry.getValue(), bot, time, allies);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Only the tracked map is cleared here; the bots leave with the server.
        BOTS.clear();
    }
}
