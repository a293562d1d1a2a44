/*
 * A per-player opt-in, set by set(), gates all debug output. on() is true while anyone at all has
 * opted in, and say(), mark() and route() return at once otherwise. Output goes only to opted-in
 * players in the Kujira's level within 96 blocks of the point, as found by watchers().
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Debug output for Bake Kujira: chat lines and particles for nearby players who turned it on, and log lines.
 */
public final class BakeKujiraDebug {

    private static final Logger LOGGER = LogUtils.getLogger();

    // Only watchers within this many blocks see a Kujira's debug output
    private static final double SEEN_WITHIN = 96;

    // Players who turned debug output on
    private static final Set<UUID> WATCHERS = ConcurrentHashMap.newKeySet();

    private BakeKujiraDebug() {}

    public static void set(ServerPlayer player, boolean watching) {
        if (watching) WATCHERS.add(player.m_20148_());
        else WATCHERS.remove(player.m_20148_());
    }

    public static boolean watching(ServerPlayer player) {
        return WATCHERS.contains(player.m_20148_());
    }

    public static boolean on() {
        return !WATCHERS.isEmpty();
    }

    public static void say(Mob kujira, String message, Object... args) {
        if (!on() || !(kujira.m_9236_() instanceof ServerLevel level)) return;

        Object[] full = new Object[args.length + 1];
        // The Kujira's m_19879_ value is always the first translation argument. So say(k, "x", 5)
        // uses the key message.abyssalascentcore.kujira_debug.x with arguments [id, 5].
        full[0] = kujira.m_19879_();
        System.arraycopy(args, 0, full, 1, args.length);
        MutableComponent line = Component
                .m_237110_("message.abyssalascentcore.kujira_debug." + message, full)
                .m_130940_(ChatFormatting.AQUA);

        for (ServerPlayer player : watchers(level, kujira.m_20182_())) {
            player.m_213846_(line);
        }
        // The log line is written whenever anyone is watching, even if no watcher is near this
        // Kujira.
        LOGGER.info("[kujira {}] {} {}", kujira.m_19879_(), message, Arrays.toString(args));
    }

    /**
     * Shows particles at a point to the watchers near it.
     */
    public static void mark(Mob kujira, ParticleOptions particle, Vec3 at, int count) {
        if (!on() || !(kujira.m_9236_() instanceof ServerLevel level)) return;

        // Sent to each watcher only.
        for (ServerPlayer player : watchers(level, at)) {
            // Each watcher gets count particles with a spread of 0.05 on each axis and a speed of
            // 0.
            level.m_8624_(player, particle, true, at.f_82479_, at.f_82480_, at.f_82481_, count, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /**
     * Marks each node of a path, with a larger burst of the end particle at its last node.
     */
    public static void route(Mob kujira, Path path, ParticleOptions node, ParticleOptions target) {
        if (!on() || path == null) return;
        for (int i = 0; i < path.m_77398_(); i++) {
            Node n = path.m_77375_(i);
            // The last node gets the target particle six times and every other node gets the node
            // particle once, each placed at the block centre (+0.5). Each mark call looks up the
            // watchers again.
            mark(kujira, i == path.m_77398_() - 1 ? target : node,
                    new Vec3(n.f_77271_ + 0.5, n.f_77272_ + 0.5, n.f_77273_ + 0.5), i == path.m_77398_() - 1 ? 6 : 1);
        }
    }

    private static List<ServerPlayer> watchers(ServerLevel level, Vec3 near) {
        return level.m_6907_().stream()
                .filter(p -> WATCHERS.contains(p.m_20148_()) && p.m_20182_().m_82557_(near) <= SEEN_WITHIN * SEEN_WITHIN)
                .toList();
    }
}
