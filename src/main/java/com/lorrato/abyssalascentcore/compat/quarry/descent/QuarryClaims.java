/*
 * Decides which quarry may own a horizontal region, so that no two quarries' regions overlap. The
 * claims live in the shared QuarryJobs data, keyed by dimension and position. claim checks a new
 * ring against every other claim. While it does so, it drops claims whose block is no longer a
 * quarry. It keeps only the ring's x and z extent. When a claim is refused, tellOverlap logs and
 * warns nearby players, throttled per quarry.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryBlocks;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class QuarryClaims {

    /**
     * Game time of the last overlap warning for each quarry, used to space warnings at least 200
     * ticks apart.
     */
    static final Map<QuarryKey, Long> OVERLAP_TOLD = new ConcurrentHashMap<>();

    private QuarryClaims() {}

    public static boolean claim(ServerLevel level, BlockPos quarry, AABB ring) {
        QuarryJobs all = QuarryJobs.of(level.m_7654_());
        QuarryKey self = new QuarryKey(level.m_46472_(), quarry.m_7949_());
        Iterator<Map.Entry<QuarryKey, AABB>> it = all.claims.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<QuarryKey, AABB> other = it.next();
            // A quarry never conflicts with its own earlier claim.
            if (other.getKey().equals(self)) continue;
            ServerLevel otherLevel = level.m_7654_().m_129880_(other.getKey().dimension());
            // A stale claim is dropped only when its level exists, its position passes the
            // m_46805_ check and the block there is no longer a quarry.
            if (otherLevel != null && otherLevel.m_46805_(other.getKey().pos())
                    && !QuarryBlocks.isQuarry(otherLevel.m_8055_(other.getKey().pos()))) {
                it.remove();
                all.m_77762_();
                continue;
            }
            AABB box = other.getValue();
            // The bounds are inclusive, so touching edges count: a ring spanning x 0..10 conflicts
            // with a box spanning x 10..20.
            if (ring.f_82288_ <= box.f_82291_ && box.f_82288_ <= ring.f_82291_
                    && ring.f_82290_ <= box.f_82293_ && box.f_82290_ <= ring.f_82293_) {
                tellOverlap(level, quarry, self, other.getKey());
                // The quarry also gives up any region it held before, so it owns nothing while it
                // overlaps another quarry.
                all.claims.remove(self);
                return false;
            }
        }
        // The height is flattened to 0..1, so only the x and z footprint of the claim matters.
        AABB claimed = new AABB(ring.f_82288_, 0, ring.f_82290_, ring.f_82291_, 1, ring.f_82293_);
        // The jobs are flagged only when the stored box actually changed.
        if (!claimed.equals(all.claims.put(self, claimed))) all.m_77762_();
        // Clearing the throttle lets the next conflict be reported at once.
        OVERLAP_TOLD.remove(self);
        return true;
    }

    static void tellOverlap(ServerLevel level, BlockPos quarry, QuarryKey self, QuarryKey other) {
        long now = level.m_46467_();
        Long told = OVERLAP_TOLD.get(self);
        // If the last warning came at tick 1000, a conflict at 1150 stays silent, while one at
        // 1201 is reported.
        if (told == null || now < told || now - told > 200L) {
            OVERLAP_TOLD.put(self, now);
            QuarryLog.info("[quarry descent] the quarry at {} in {} would overlap the region of the quarry at {} in {}: its lights do not come on",
                    quarry, level.m_46472_().m_135782_(), other.pos(), other.dimension().m_135782_());
            for (ServerPlayer player : level.m_6907_()) {
                // The squared distance is compared with 576, meaning players within 24 blocks of
                // the quarry's centre.
                if (player.m_20275_(quarry.m_123341_() + 0.5, quarry.m_123342_(), quarry.m_123343_() + 0.5) < 24 * 24) {
                    player.m_5661_(Component.m_237115_("message.abyssal_ascent.quarry_overlap"), true);
                }
            }
        }
    }

    /**
     * True when the smasher is linked to a different quarry position that is still a quarry. It is
     * also true when that position fails the m_46805_ check, so an unchecked link counts as taken.
     */
    public static boolean occupiedByOther(Level level, QuarrySmasherEntity smasher, BlockPos self) {
        BlockPos linked = smasher.getQuarryPos();
        return linked != null && !linked.equals(self)
                && (!level.m_46805_(linked) || QuarryBlocks.isQuarry(level.m_8055_(linked)));
    }

    public static void release(ServerLevel level, BlockPos quarry) {
        // Uses only the already loaded jobs, so release does nothing when no jobs are loaded.
        QuarryJobs all = QuarryJobs.current;
        if (all != null && all.claims.remove(new QuarryKey(level.m_46472_(), quarry.m_7949_())) != null) {
            all.m_77762_();
        }
    }
}
