/*
 * Keeps a per-dimension saved record of where each hullbreaker was last seen, so that hullbreakers
 * in unloaded chunks can still be counted. Forge events drive it: join and leave track loaded
 * entities, leaving by chunk unload records the final position, and any other removal deletes the
 * note. Every 100 level ticks, loaded entities refresh their notes and stale or settled notes are
 * dropped. The loaded map lives only in memory, while notes are saved as a list of UUID, position
 * and last-seen time.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HullbreakerLedger extends SavedData {
    public static final String NAME = "abyssalascentcore_hullbreakers";
    /**
     * Bookkeeping interval in level game time, and the distance in blocks a hullbreaker must move
     * before its stored position is rewritten.
     */
    private static final int EVERY = 100;
    private static final double MOVED = 4.0;
    /**
     * A note unseen for more than this many ticks is dropped even if its chunk never loads.
     */
    private static final long FORGET = 336000L;
    /**
     * One ledger per dimension, filled on level load and removed on unload. Events for a level
     * with no ledger are ignored.
     */
    private static final Map<ResourceKey<Level>, HullbreakerLedger> LEDGERS = new ConcurrentHashMap<>();

    private final Map<UUID, Note> notes = new ConcurrentHashMap<>();
    /**
     * UUID to live entity for hullbreakers currently in the level. It isn't saved, and it tells
     * unloaded notes from loaded ones.
     */
    private final Map<UUID, Entity> loaded = new ConcurrentHashMap<>();

    private HullbreakerLedger() {
    }

    private static HullbreakerLedger load(CompoundTag tag) {
        HullbreakerLedger ledger = new HullbreakerLedger();
        ListTag list = tag.m_128437_("hullbreakers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries without a UUID are skipped, not treated as errors.
            if (entry.m_128403_("id")) {
                ledger.notes.put(entry.m_128342_("id"), new Note(
                        entry.m_128459_("x"), entry.m_128459_("y"), entry.m_128459_("z"), entry.m_128454_("seen")));
            }
        }
        return ledger;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Note> entry : notes.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128362_("id", entry.getKey());
            one.m_128347_("x", entry.getValue().x());
            one.m_128347_("y", entry.getValue().y());
            one.m_128347_("z", entry.getValue().z());
            one.m_128356_("seen", entry.getValue().seen());
            list.add(one);
        }
        tag.m_128365_("hullbreakers", list);
        return tag;
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            LEDGERS.put(level.m_46472_(), level.m_8895_()
                    .m_164861_(HullbreakerLedger::load, HullbreakerLedger::new, NAME));
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            LEDGERS.remove(level.m_46472_());
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client levels are ignored. A least distance of 0 forces the join position to be written
        // and the ledger marked dirty.
        if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!HullbreakerSize.is(event.getEntity())) {
            return;
        }
        HullbreakerLedger ledger = LEDGERS.get(level.m_46472_());
        if (ledger != null) {
            ledger.loaded.put(event.getEntity().m_20148_(), event.getEntity());
            ledger.note(event.getEntity(), level.m_46467_(), 0);
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!HullbreakerSize.is(event.getEntity())) {
            return;
        }
        Entity.RemovalReason reason = event.getEntity().m_146911_();
        HullbreakerLedger ledger = LEDGERS.get(level.m_46472_());
        if (ledger == null) {
            return;
        }
        ledger.loaded.remove(event.getEntity().m_20148_());
        // A leave with no removal reason keeps the note untouched.
        if (reason == null) {
            return;
        }
        if (reason == Entity.RemovalReason.UNLOADED_TO_CHUNK
                || reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER) {
            ledger.note(event.getEntity(), level.m_46467_(), 0);
        } else if (ledger.notes.remove(event.getEntity().m_20148_()) != null) {
            ledger.m_77762_();
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46467_() % EVERY != 0) {
            return;
        }
        HullbreakerLedger ledger = LEDGERS.get(level.m_46472_());
        // Loaded entities are still noted when the ledger is empty, otherwise a fresh ledger would
        // never gain entries from already-loaded hullbreakers.
        if (ledger == null || ledger.notes.isEmpty()) {
            if (ledger != null) {
                ledger.noteLoaded(level);
            }
            return;
        }
        ledger.noteLoaded(level);
        ledger.drop(level);
    }

    private void noteLoaded(ServerLevel level) {
        long now = level.m_46467_();
        for (Entity entity : loaded.values()) {
            if (entity.m_6084_()) {
                note(entity, now, MOVED);
            }
        }
    }

    private void note(Entity entity, long now, double least) {
        Note old = notes.get(entity.m_20148_());
        // A move shorter than least only refreshes the seen time. It keeps the old position and
        // doesn't mark the data dirty by itself.
        if (old != null && least > 0) {
            double dx = entity.m_20185_() - old.x(), dy = entity.m_20186_() - old.y(), dz = entity.m_20189_() - old.z();
            if (dx * dx + dy * dy + dz * dz < least * least) {
                notes.put(entity.m_20148_(), new Note(old.x(), old.y(), old.z(), now));
                return;
            }
        }
        notes.put(entity.m_20148_(), new Note(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), now));
        m_77762_();
    }

    private void drop(ServerLevel level) {
        long now = level.m_46467_();
        var it = notes.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Note note = entry.getValue();
            boolean old = now - note.seen() > FORGET;
            // A note whose chunk is loaded but whose entity isn't in the loaded map describes a
            // hullbreaker that is no longer there, so it is removed.
            boolean settled = chunkLoaded(level, note) && !loaded.containsKey(entry.getKey());
            if (old || settled) {
                it.remove();
                m_77762_();
            }
        }
    }

    private static boolean chunkLoaded(ServerLevel level, Note note) {
        // Converts the note's block x and z to chunk coordinates and asks the level's chunk source
        // whether that chunk is loaded.
        return level.m_7726_().m_5563_(
                SectionPos.m_123171_((int) Math.floor(note.x())),
                SectionPos.m_123171_((int) Math.floor(note.z())));
    }

    /**
     * Counts notes strictly inside the radius of pos whose hullbreaker isn't loaded. It returns 0
     * for a dimension with no ledger.
     */
    public static int unloadedWithin(ServerLevel level, BlockPos pos, double radius) {
        HullbreakerLedger ledger = LEDGERS.get(level.m_46472_());
        if (ledger == null) {
            return 0;
        }
        int count = 0;
        double reach = radius * radius;
        for (var entry : ledger.notes.entrySet()) {
            UUID uuid = entry.getKey();
            Note note = entry.getValue();
            double dx = note.x() - pos.m_123341_(), dy = note.y() - pos.m_123342_(), dz = note.z() - pos.m_123343_();
            if (dx * dx + dy * dy + dz * dz < reach && !ledger.loaded.containsKey(uuid)) {
                count++;
            }
        }
        return count;
    }

    private record Note(double x, double y, double z, long seen) {
    }
}
