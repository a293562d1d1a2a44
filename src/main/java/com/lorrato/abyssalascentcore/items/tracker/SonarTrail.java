/*
 * Runs the repeating sonar pulse that StructureTrail.pointSonarAt starts. start fixes the origin
 * and direction once, stores a Run under the player's UUID and shows the first pulse at once.
 * onServerTick then shows each later pulse when it is due. Both share the concurrent RUNS map, and
 * a Run counts the pulses shown and holds the server tick at which the next one is due.
 */
package com.lorrato.abyssalascentcore.items.tracker;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sends the bell sonar particle from in front of a player toward a target,
 * a fixed number of times at a fixed interval of server ticks.
 *
 * A run ends once all repeats are shown, or when the player is gone or has
 * changed level.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class SonarTrail {
    /**
     * With 5 repeats every 10 ticks, pulses come at the start tick and 10, 20, 30 and 40 ticks
     * after it; the run is removed on the first tick after the fifth pulse.
     */
    public static final int REPEATS = 5;
    public static final int EVERY_TICKS = 10;

    /** Distance in front of the eyes where the sonar starts. */
    private static final double START_DISTANCE = 3.0;
    /**
     * Holds at most one run per player. The concurrent map allows removal through the iterator
     * while start may be adding runs.
     */
    private static final Map<UUID, Run> RUNS = new ConcurrentHashMap<>();

    private SonarTrail() {
    }

    /**
     * Aims at the centre of the target block, measured from the player's eyes.
     */
    static void start(ServerPlayer player, BlockPos target) {
        Vec3 eye = player.m_146892_();
        Vec3 to = new Vec3(
                (target.m_123341_() + 0.5) - eye.f_82479_,
                (target.m_123342_() + 0.5) - eye.f_82480_,
                (target.m_123343_() + 0.5) - eye.f_82481_
        );

        // When the eyes sit within about 0.01 blocks of the block centre, there is no usable
        // direction. Nothing is registered, and any earlier run for this player keeps going.
        if (to.m_82556_() < 1.0E-4) {
            return;
        }

        Vec3 direction = to.m_82541_();
        // The origin lies START_DISTANCE blocks along the direction from the eyes. It is fixed
        // here, so later pulses keep appearing there even if the player moves. The next value
        // given is replaced by show straight away.
        Run run =
                new Run(
                        player.m_284548_(),
                        eye.m_82549_(direction.m_82490_(START_DISTANCE)),
                        direction,
                        player.f_8924_.m_129921_()
                );
        // Replaces any run the player already has, so a new use restarts the pulse count.
        RUNS.put(
                player.m_20148_(),
                run
        );
        show(
                player,
                run
        );
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Works only in the END phase, and skips the loop when no run is pending.
        if (
                event.phase != TickEvent.Phase.END ||
                        RUNS.isEmpty()
        ) {
            return;
        }

        MinecraftServer server = event.getServer();
        long now = server.m_129921_();

        Iterator<Map.Entry<UUID, Run>> it = RUNS.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<UUID, Run> entry = it.next();
            Run run = entry.getValue();
            ServerPlayer player =
                    server.m_6846_().m_11259_(entry.getKey());

            // Drops the run when the player has left, when the player's level is no longer the
            // very object stored at start, or when all repeats are done.
            if (
                    player == null ||
                            player.m_284548_() != run.level ||
                            run.shown >= REPEATS
            ) {
                it.remove();
                continue;
            }

            // A run that is not yet due is left for a later tick.
            if (run.next <= now) {
                show(
                        player,
                        run
                );
            }
        }
    }

    private static void show(ServerPlayer player, Run run) {
        // With a count of 0, the three offset values are read as a motion vector scaled by the
        // last argument, so one particle travels along direction at speed 1.0.
        run.level.m_8624_(
                player,
                BellSonarParticles.BELL_SONAR.get(),
                true,
                run.origin.f_82479_,
                run.origin.f_82480_,
                run.origin.f_82481_,
                0,
                run.direction.f_82479_,
                run.direction.f_82480_,
                run.direction.f_82481_,
                1.0
        );
        run.shown++;
        // The next pulse is scheduled from the current server tick count, EVERY_TICKS ahead.
        run.next = player.f_8924_.m_129921_() + EVERY_TICKS;
    }

    /**
     * Each Run belongs to one player, and only start and onServerTick touch it.
     */
    private static final class Run {
        final ServerLevel level;
        final Vec3 origin;
        final Vec3 direction;
        int shown;
        long next;

        Run(ServerLevel level, Vec3 origin, Vec3 direction, long next) {
            this.level = level;
            this.origin = origin;
            this.direction = direction;
            this.next = next;
        }
    }
}
