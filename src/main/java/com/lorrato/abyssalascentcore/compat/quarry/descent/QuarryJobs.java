/*
 * Keeps the quarry descent state in one SavedData and moves it to and from NBT. load builds a
 * fresh instance from the tag's jobs, idle, parked and claims lists plus the utc value, and the
 * save method writes the same five entries back. Each quarry is identified by a QuarryKey built
 * from its dimension id string and its position packed into a long, so every entry round-trips
 * through those two fields. of fetches or creates the data in one server level's data storage
 * under a fixed name, then caches it in the static current, which later calls return without
 * touching the server.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.lorrato.abyssalascentcore.util.UtcClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/**
 * Saved quarry descent state: jobs, idle quarries, parked items and claimed regions, stored with the overworld.
 */
final class QuarryJobs extends SavedData {

    /**
     * Active jobs keyed by dimension and quarry position; loadJob puts each job under the key of
     * its own home and quarry, so a later duplicate entry in the tag replaces an earlier one.
     */
    final Map<QuarryKey, QuarryJob> map = new HashMap<>();

    /** Idle quarries with their regions. */
    final Map<QuarryKey, IdleQuarry> idle = new HashMap<>();

    /** The UTC read on load, or -1 when none was stored. */
    long savedUtc = -1;

    /** Set on load when a stored UTC exists; while set, saving keeps that UTC. */
    boolean offlinePending;

    /** Items parked per quarry. */
    final Map<QuarryKey, List<ItemStack>> parked = new HashMap<>();

    /** Claimed region per quarry; only the X and Z bounds are stored. */
    final Map<QuarryKey, AABB> claims = new HashMap<>();

    /**
     * Instance returned by of; of only fills it while it is null, so later calls get the same
     * object.
     */
    static QuarryJobs current;

    /**
     * Name of the saved-data entry that of loads or creates in the level's data storage.
     */
    private static final String DATA = "aacore_quarry_descent";

    static QuarryJobs load(CompoundTag tag) {
        QuarryJobs jobs = new QuarryJobs();
        // A missing utc entry becomes -1; offlinePending is set only for a stored value above
        // zero, so a stored 0 or -1 lets saving write the current time.
        jobs.savedUtc = tag.m_128441_("utc") ? tag.m_128454_("utc") : -1;
        jobs.offlinePending = jobs.savedUtc > 0L;
        // List type 10 asks for compound entries, which is why each entry can be cast to
        // CompoundTag.
        for (Tag entry : tag.m_128437_("jobs", 10)) {
            jobs.loadJob((CompoundTag) entry);
        }
        for (Tag entry : tag.m_128437_("idle", 10)) {
            jobs.loadIdle((CompoundTag) entry);
        }
        for (Tag entry : tag.m_128437_("parked", 10)) {
            jobs.loadParked((CompoundTag) entry);
        }
        for (Tag entry : tag.m_128437_("claims", 10)) {
            jobs.loadClaim((CompoundTag) entry);
        }
        return jobs;
    }

    private void loadJob(CompoundTag t) {
        // A home that yields no location drops the whole job; the position is unpacked from the
        // long that saveJob wrote.
        ResourceLocation home = ResourceLocation.m_135820_(t.m_128461_("home"));
        if (home == null) {
            return;
        }
        QuarryJob job = new QuarryJob(ResourceKey.m_135785_(Registries.f_256858_, home), BlockPos.m_122022_(t.m_128454_("quarry")));
        // The bounds are written only when a job has a box, so minX acts as the presence flag; Y
        // is fixed to 0..1 because only X and Z are stored.
        if (t.m_128441_("minX")) {
            job.box = new AABB(t.m_128459_("minX"), 0, t.m_128459_("minZ"), t.m_128459_("maxX"), 1, t.m_128459_("maxZ"));
        }
        // working is optional and keeps the job's default when absent or when it yields no
        // location.
        ResourceLocation working = t.m_128441_("working") ? ResourceLocation.m_135820_(t.m_128461_("working")) : null;
        if (working != null) {
            job.working = ResourceKey.m_135785_(Registries.f_256858_, working);
        }
        // Missing scalar keys read as false, 0 or an empty string, so a partial tag still loads.
        job.finished = t.m_128471_("finished");
        job.finishedAt = t.m_128454_("finishedAt");
        job.credit = t.m_128454_("credit");
        job.owed = t.m_128451_("owed");
        job.lastCounted = t.m_128454_("lastCounted");
        job.reached = t.m_128471_("reached");
        job.variant = t.m_128461_("variant");
        // Drops are rebuilt stack by stack and appended to the job's drops list.
        for (Tag stack : t.m_128437_("drops", 10)) {
            job.drops.add(ItemStack.m_41712_((CompoundTag) stack));
        }
        map.put(new QuarryKey(job.home, job.quarry), job);
    }

    private void loadIdle(CompoundTag t) {
        ResourceLocation home = ResourceLocation.m_135820_(t.m_128461_("home"));
        if (home != null) {
            ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_, home);
            BlockPos pos = BlockPos.m_122022_(t.m_128454_("quarry"));
            // Idle entries keep their X and Z bounds as four numbers rather than as a box.
            idle.put(new QuarryKey(dim, pos), new IdleQuarry(dim, pos,
                    t.m_128459_("minX"), t.m_128459_("minZ"), t.m_128459_("maxX"), t.m_128459_("maxZ")));
        }
    }

    private void loadParked(CompoundTag t) {
        ResourceLocation home = ResourceLocation.m_135820_(t.m_128461_("home"));
        if (home != null) {
            List<ItemStack> items = new ArrayList<>();
            for (Tag stack : t.m_128437_("items", 10)) {
                items.add(ItemStack.m_41712_((CompoundTag) stack));
            }
            // An empty items list still creates a parked entry for its key.
            parked.put(new QuarryKey(ResourceKey.m_135785_(Registries.f_256858_, home), BlockPos.m_122022_(t.m_128454_("quarry"))),
                    items);
        }
    }

    private void loadClaim(CompoundTag t) {
        ResourceLocation home = ResourceLocation.m_135820_(t.m_128461_("home"));
        if (home != null) {
            // Claim boxes are rebuilt with Y 0..1, matching the X and Z only layout that saveClaim
            // writes.
            claims.put(new QuarryKey(ResourceKey.m_135785_(Registries.f_256858_, home), BlockPos.m_122022_(t.m_128454_("quarry"))),
                    new AABB(t.m_128459_("minX"), 0, t.m_128459_("minZ"), t.m_128459_("maxX"), 1, t.m_128459_("maxZ")));
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (QuarryJob job : map.values()) {
            list.add(saveJob(job));
        }
        // The utc value is worked out before UtcClock.syncAsync is started, so this save writes
        // the time known at that moment.
        tag.m_128356_("utc", timeToSave());
        UtcClock.syncAsync();
        ListTag idleList = new ListTag();
        for (IdleQuarry entry : idle.values()) {
            idleList.add(saveIdle(entry));
        }
        tag.m_128365_("idle", idleList);
        ListTag parkedList = new ListTag();
        for (Map.Entry<QuarryKey, List<ItemStack>> entry : parked.entrySet()) {
            parkedList.add(saveParked(entry.getKey(), entry.getValue()));
        }
        tag.m_128365_("parked", parkedList);
        ListTag claimList = new ListTag();
        for (Map.Entry<QuarryKey, AABB> entry : claims.entrySet()) {
            claimList.add(saveClaim(entry.getKey(), entry.getValue()));
        }
        tag.m_128365_("claims", claimList);
        // The jobs list is built first but attached last; order has no effect on load, which reads
        // each list by its name.
        tag.m_128365_("jobs", list);
        return tag;
    }

    private static CompoundTag saveJob(QuarryJob job) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("home", job.home.m_135782_().toString());
        t.m_128356_("quarry", job.quarry.m_121878_());
        // No box means no bound keys, which loadJob reads back as a null box.
        if (job.box != null) {
            t.m_128347_("minX", job.box.f_82288_);
            t.m_128347_("minZ", job.box.f_82290_);
            t.m_128347_("maxX", job.box.f_82291_);
            t.m_128347_("maxZ", job.box.f_82293_);
        }
        if (job.working != null) {
            t.m_128359_("working", job.working.m_135782_().toString());
        }
        t.m_128379_("finished", job.finished);
        t.m_128356_("finishedAt", job.finishedAt);
        t.m_128356_("credit", job.credit);
        t.m_128405_("owed", job.owed);
        t.m_128356_("lastCounted", job.lastCounted);
        t.m_128379_("reached", job.reached);
        t.m_128359_("variant", job.variant);
        ListTag drops = new ListTag();
        for (ItemStack stack : job.drops) {
            writeInParts(stack, drops);
        }
        t.m_128365_("drops", drops);
        return t;
    }

    /**
     * While an offline sweep is pending, the loaded UTC is kept; otherwise the current UTC, or -1 when unknown.
     */
    private long timeToSave() {
        // Example: after loading utc 1000, every save writes 1000 again for as long as
        // offlinePending stays true.
        if (this.offlinePending) {
            return this.savedUtc;
        }
        OptionalLong utc = UtcClock.now();
        // An unavailable clock is written as -1, which the next load turns into offlinePending
        // false.
        return utc.isPresent() ? utc.getAsLong() : -1;
    }

    private static CompoundTag saveIdle(IdleQuarry entry) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("home", entry.home().m_135782_().toString());
        t.m_128356_("quarry", entry.quarry().m_121878_());
        t.m_128347_("minX", entry.minX());
        t.m_128347_("minZ", entry.minZ());
        t.m_128347_("maxX", entry.maxX());
        t.m_128347_("maxZ", entry.maxZ());
        return t;
    }

    private static CompoundTag saveParked(QuarryKey key, List<ItemStack> items) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("home", key.dimension().m_135782_().toString());
        t.m_128356_("quarry", key.pos().m_121878_());
        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            // Parked items are the job's merged drops, so they are written in parts as well.
            writeInParts(stack, list);
        }
        t.m_128365_("items", list);
        return t;
    }

    /** Merged stacks can exceed what the byte count holds, so they are written in parts. */
    private static void writeInParts(ItemStack stack, ListTag list) {
        int part = Math.min(stack.m_41741_(), Byte.MAX_VALUE);
        for (int left = stack.m_41613_(); left > 0; left -= part) {
            ItemStack piece = stack.m_41777_();
            piece.m_41764_(Math.min(left, part));
            list.add(piece.m_41739_(new CompoundTag()));
        }
    }

    private static CompoundTag saveClaim(QuarryKey key, AABB area) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("home", key.dimension().m_135782_().toString());
        t.m_128356_("quarry", key.pos().m_121878_());
        t.m_128347_("minX", area.f_82288_);
        t.m_128347_("minZ", area.f_82290_);
        t.m_128347_("maxX", area.f_82291_);
        t.m_128347_("maxZ", area.f_82293_);
        return t;
    }

    static QuarryJobs of(MinecraftServer server) {
        // The first call loads the stored entry through load, or creates an empty instance through
        // the no-argument constructor when none exists.
        if (current == null) {
            current = server.m_129783_().m_8895_().m_164861_(QuarryJobs::load, QuarryJobs::new, DATA);
        }
        return current;
    }
}
