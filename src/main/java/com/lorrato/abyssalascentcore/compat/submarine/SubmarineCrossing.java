/*
 * Watches loaded submarines on the server and moves any submarine that StackSpace.inside rejects
 * into the dimension given by StackSpace.across, at the end of that level's tick. onJoin fills the
 * weak SUBMARINES set and onLevelTick picks the submarines of its own level that must cross. cross
 * moves the hull, then moves each rider to the same point and queues a Remount for it.
 * onServerTick later seats those riders again from REMOUNTS, which is why crossing and reseating
 * happen on two different events. None of this runs until register has put the three listeners on
 * the Forge bus.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelDeferral;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * Moves a submarine, together with its crew, into the neighbouring dimension of the stack once it
 * leaves the part of its level that {@link StackSpace#inside} covers.
 *
 * <p>
 * The submarine is emptied before it travels, then every rider is moved to the same landing
 * point and seated again a few server ticks later, once the moved entities exist in the
 * destination level.
 */
public final class SubmarineCrossing {

    /**
     * Server ticks to wait before the first reseat attempt. The counter starts at 0 and is raised
     * before this check, so ticks 1 to 4 are skipped and the fifth server tick after the crossing
     * makes the first try.
     */
    private static final int REMOUNT_AFTER = 5;
    /**
     * An entry that still fails is removed on the first failed try with the counter above this
     * value, which is 101. That allows tries at counts 5 through 101.
     */
    private static final int REMOUNT_GIVE_UP = 100;

    /**
     * Set view over a WeakHashMap, so a submarine that nothing else references drops out on its
     * own. The set holds submarines from every level at once.
     */
    private static final Set<SubmarineEntity> SUBMARINES = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Pending reseats. An entry leaves only when its rider is seated, when it times out, or when
     * the rider already rides something.
     */
    private static final List<Remount> REMOUNTS = new ArrayList<>();

    private SubmarineCrossing() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(SubmarineCrossing::onJoin);
        MinecraftForge.EVENT_BUS.addListener(SubmarineCrossing::onLevelTick);
        MinecraftForge.EVENT_BUS.addListener(SubmarineCrossing::onServerTick);
    }

    /** Track the submarine while it is loaded; the reference is weak, so {@link #SUBMARINES} never keeps it alive. */
    private static void onJoin(final EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof SubmarineEntity sub) {
            SUBMARINES.add(sub);
        }
    }

    /**
     * Cross every submarine of this level that is no longer inside its stack space. Removed
     * submarines are dropped from tracking on the way.
     */
    private static void onLevelTick(final TickEvent.LevelTickEvent event) {
        // Only the END phase of server levels is handled. The empty check skips the scan for every
        // level while no submarine is tracked.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || SUBMARINES.isEmpty())
            return;

        // Crossers are collected first and moved after the loop. The moved submarine joins the
        // target level, which fires onJoin and adds it to SUBMARINES; doing that while this
        // iterator is live would throw ConcurrentModificationException. The list stays null on
        // ticks with no crosser.
        List<SubmarineEntity> crossing = null;
        synchronized (SUBMARINES) {
            Iterator<SubmarineEntity> it = SUBMARINES.iterator();
            while (it.hasNext()) {
                SubmarineEntity sub = it.next();
                if (sub.m_213877_()) {
                    it.remove(); // removed from its level
                } else if (sub.m_9236_() == level &&
                        !StackSpace.inside(level, sub.m_20186_())) {
                    if (crossing == null)
                        crossing = new ArrayList<>(1);
                    crossing.add(sub);
                }
            }
        }
        if (crossing != null) {
            for (SubmarineEntity sub : crossing) {
                cross(level, sub);
            }
        }
    }

    /**
     * Send the submarine and its riders across to the far layer. While the level runs in parallel
     * the crossing is deferred with {@link LevelDeferral}; if the landing chunk is not loaded,
     * nothing happens and the next level tick tries again.
     */
    private static void cross(final ServerLevel level, final SubmarineEntity sub) {
        // A null Across means StackSpace offers no neighbour here. The submarine stays tracked and
        // is checked again on the next tick.
        StackSpace.Across way = StackSpace.across(level, sub.m_20186_());
        if (way == null)
            return;
        ServerLevel target = level.m_7654_().m_129880_(way.dimension());
        if (target == null)
            return;

        // Changing dimension is not done from a level running in parallel; retry later.
        if (LevelParallel.own() != null) {
            LevelDeferral.later(() -> cross(level, sub));
            return;
        }

        Vec3 there = way.vec(sub.m_20182_());
        if (!target.m_46749_(BlockPos.m_274446_(there))) {
            return; // far chunk not loaded yet; try again next tick
        }

        // Velocity and crew are captured before the dismount, because the dismount empties the
        // passenger list that the copy is taken from. The motion goes to the teleporter so the
        // hull keeps its speed.
        Vec3 motion = sub.m_20184_();
        List<Entity> crew = new ArrayList<>(sub.m_20197_());

        // Dismount everyone first: the submarine travels without passengers.
        sub.m_20153_();

        // If the move does not happen, the crew has already been dismounted and stays in the
        // source level, and no remount is queued.
        Entity moved = sub.changeDimension(target, teleporter(there, motion));
        if (moved == null)
            return; // dimension change vetoed

        for (Entity rider : crew) {
            // Players are placed through m_8999_ at the landing point with their own rotation.
            // Other riders use changeDimension with the hull's teleporter, and its result replaces
            // rider. The remount then finds the rider by the UUID of the entity that reached the
            // target level.
            if (rider instanceof ServerPlayer player) {
                player.m_8999_(target, there.f_82479_, there.f_82480_, there.f_82481_, player.m_146908_(),
                        player.m_146909_());
                player.m_183634_(); // clear fall distance from the move
            } else if ((rider = rider.changeDimension(target, teleporter(there, motion))) == null) {
                continue; // a passenger that refused the travel gives up its seat
            }

            // Seated again from the server tick, once the moved entities are in the target level.
            REMOUNTS.add(new Remount(rider.m_20148_(), moved.m_20148_(), target.m_46472_(), new int[]{0}));
        }
    }

    /**
     * Builds a teleporter that lands the entity at there with the given motion and the entity's
     * own rotation. It passes false to reposition so no portal is placed at the destination, and
     * it plays no teleport sound.
     */
    private static ITeleporter teleporter(final Vec3 there, final Vec3 motion) {
        return new ITeleporter() {
            @Override
            public PortalInfo getPortalInfo(final Entity entity, final ServerLevel destination,
                    final Function<ServerLevel, PortalInfo> defaultPortalInfo) {
                return new PortalInfo(there, motion, entity.m_146908_(), entity.m_146909_());
            }

            @Override
            public Entity placeEntity(final Entity entity, final ServerLevel current, final ServerLevel destination,
                    final float yaw, final Function<Boolean, Entity> reposition) {
                return reposition.apply(false);
            }

            @Override
            public boolean playTeleportSound(final ServerPlayer player, final ServerLevel source,
                    final ServerLevel destination) {
                return false;
            }
        };
    }

    /** A rider to seat again in the moved submarine; {@code ticks} counts the server ticks waited. */
    private record Remount(UUID rider, UUID submarine, ResourceKey<Level> dimension, int[] ticks) {
    }

    /**
     * Seat each crossed rider in its submarine again, starting {@link #REMOUNT_AFTER} ticks after
     * the crossing and giving up after {@link #REMOUNT_GIVE_UP} ticks or once the rider already
     * rides something.
     */
    private static void onServerTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || REMOUNTS.isEmpty())
            return;

        Iterator<Remount> it = REMOUNTS.iterator();
        while (it.hasNext()) {
            Remount remount = it.next();
            // The counter is raised before the wait check, so the first server tick after queuing
            // counts as 1.
            int waited = ++remount.ticks()[0];

            if (waited < REMOUNT_AFTER) {
                continue;
            }

            // Both entities are looked up by UUID in the stored dimension on every try. Either one
            // may not be present in that level yet, which is the reason for the wait.
            ServerLevel level = event.getServer().m_129880_(remount.dimension());
            Entity rider = level == null ? null : level.m_8791_(remount.rider());
            Entity sub = level == null ? null : level.m_8791_(remount.submarine());
            // A rider is seated only while it rides nothing. The entry is removed once m_7998_ has
            // been called.
            if (rider != null && sub != null && !rider.m_20159_()) {
                rider.m_7998_(sub, true);
                it.remove();
            } else if (waited > REMOUNT_GIVE_UP || (rider != null && rider.m_20159_())) {
                it.remove(); // timed out, or the rider already rides something
            }
        }
    }
}
