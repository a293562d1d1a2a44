/*
 * Keeps hullbreakers near players loaded and moving. Every 20 ticks it finds living ones within
 * 250 of each player, places a chunk ticket at each and stores them per level in KEEPING. On every
 * tick it runs the entity tick by hand for stored ones where m_143340_ is false but the chunk is
 * loaded. If that tick carries one out of loaded chunks, it is set back and turned.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HullbreakerFarTicking {

    static final double RANGE = 250.0D;
    private static final int EVERY = 20;
    private static final int TICKET_DISTANCE = 2;
    /**
     * The 40 is twice EVERY, the interval at which tickets are placed again for hullbreakers still
     * found.
     */
    private static final TicketType<Integer> KEPT =
            TicketType.m_9465_("abyssalascentcore_hullbreaker", Integer::compare, 40);
    /**
     * Each level's list is replaced whole every 20 ticks, so between passes it can hold entities
     * that have since died or left; the checks in the tick loop skip those.
     */
    private static final Map<ServerLevel, List<Entity>> KEEPING =
            Collections.synchronizedMap(new WeakHashMap<>());

    private HullbreakerFarTicking() {
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        KEEPING.remove(event.getLevel());
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)
                || level.m_6907_().isEmpty()) {
            return;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(HullbreakerSize.HULLBREAKER);
        if (type == null
                || !HullbreakerSize.HULLBREAKER.equals(ForgeRegistries.ENTITY_TYPES.getKey(type))) {
            return;
        }

        // Keep the chunks of hullbreakers within range of a player loaded.
        if (level.m_46467_() % EVERY == 0L) {
            Set<Entity> found = new HashSet<>();
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_5833_()) {
                    continue;
                }
                for (Entity hullbreaker : level.m_142425_(type,
                        new AABB(player.m_20183_()).m_82400_(RANGE),
                        entity -> entity.m_6084_() && !entity.m_20159_()
                                && entity.m_20280_(player) <= RANGE * RANGE)) {
                    // The set keeps a hullbreaker near several players from getting more than one
                    // ticket per pass; each ticket is keyed by the entity's id at TICKET_DISTANCE
                    // 2.
                    if (found.add(hullbreaker)) {
                        level.m_7726_().m_8387_(
                                KEPT, new ChunkPos(hullbreaker.m_20183_()),
                                TICKET_DISTANCE, hullbreaker.m_19879_());
                    }
                }
            }
            KEEPING.put(level, new ArrayList<>(found));
        }

        // Tick kept hullbreakers standing in loaded but non-ticking chunks by hand.
        for (Entity hullbreaker : KEEPING.getOrDefault(level, List.of())) {
            if (!hullbreaker.m_6084_() || hullbreaker.m_213877_()
                    || hullbreaker.m_9236_() != level
                    || level.m_143340_(hullbreaker.m_20183_())
                    || !level.m_46805_(hullbreaker.m_20183_())) {
                continue;
            }
            // The position is saved before the hand tick so it can be restored if the move leaves
            // loaded chunks.
            double x = hullbreaker.m_20185_();
            double y = hullbreaker.m_20186_();
            double z = hullbreaker.m_20189_();
            level.m_46653_(level::m_8647_, hullbreaker);
            if (hullbreaker.m_213877_()
                    || level.m_46805_(hullbreaker.m_20183_())) {
                continue;
            }
            // It moved into an unloaded chunk: put it back and turn it around.
            hullbreaker.m_6034_(x, y, z);
            // Scaling by -0.5 reverses and halves the motion, so (0.4, 0, -0.2) becomes (-0.2, 0,
            // 0.1); a Mob also has its navigation stopped through m_26573_.
            hullbreaker.m_20256_(hullbreaker.m_20184_().m_82490_(-0.5D));
            if (hullbreaker instanceof Mob mob) {
                mob.m_21573_().m_26573_();
            }
        }
    }
}
