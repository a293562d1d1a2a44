/*
 * Rerolls the reforge station for a player again and again until a wanted tier comes up. start
 * registers a Job holding the wanted tiers, the open menu and the exact item stack. The server
 * tick calls ReforgeStation.reforge for each due job every EVERY_TICKS ticks. A job ends on a hit,
 * when a roll returns null, when the menu or item changes, or when the player goes offline. A hit
 * is stamped in HIT, so recentlyHit can report it for IGNORE_TICKS afterwards.
 */
package com.lorrato.abyssalascentcore.pack.reforge;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ReforgeAuto {

    private static final int EVERY_TICKS = 5;
    private static final Map<UUID, Job> JOBS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> HIT = new ConcurrentHashMap<>();

    private static final long IGNORE_TICKS = 20;

    private ReforgeAuto() {}

    public static void start(ServerPlayer player, Set<ResourceLocation> targets) {
        AbstractContainerMenu menu = player.f_36096_;
        // An empty target set or no open menu is treated like having no valid pairing in slots 0
        // and 1, and any running job stops.
        ReforgeStation.Pairing pairing = (targets.isEmpty() || menu == null)
                ? null
                : ReforgeStation.pairing(menu.m_38853_(0).m_7993_(), menu.m_38853_(1).m_7993_());
        if (pairing == null) {
            stop(player);
        } else if (targets.contains(pairing.tier())) {

            // If the item already has a wanted tier, nothing is rolled; the hit is recorded and
            // the job stops.
            HIT.put(player.m_20148_(), (long) player.f_8924_.m_129921_());
            stop(player);
        } else {
            ItemStack item = menu.m_38853_(pairing.itemSlot()).m_7993_();
            Job old = JOBS.get(player.m_20148_());
            // A running job's due time is kept, so calling start again only changes the targets
            // and cannot make rolls come faster than every EVERY_TICKS.
            long next = old != null ? old.next() : player.f_8924_.m_129921_();
            JOBS.put(player.m_20148_(), new Job(Set.copyOf(targets), menu, item, next));
        }
    }

    public static void stop(ServerPlayer player) {
        JOBS.remove(player.m_20148_());
        AbyssalNetwork.sendReforgeAutoStopped(player);
    }

    /**
     * Example: a hit stamped at server tick 500 gives true through tick 519 and false from tick
     * 520.
     */
    public static boolean recentlyHit(ServerPlayer player) {
        Long at = HIT.get(player.m_20148_());
        return at != null && player.f_8924_.m_129921_() - at < IGNORE_TICKS;
    }

    public static boolean running(ServerPlayer player) {
        return JOBS.containsKey(player.m_20148_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        long now = server.m_129921_();
        Iterator<Map.Entry<UUID, Job>> it = JOBS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Job> entry = it.next();
            Job job = entry.getValue();
            // Jobs that are not yet due are skipped this tick.
            if (job.next() <= now) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player == null) {
                    // Jobs of offline players are dropped without a message, since nobody is there
                    // to receive it.
                    it.remove();
                } else if (press(player, job)) {
                    // The record cannot change, so a new Job carries the next due time, five ticks
                    // on.
                    entry.setValue(new Job(job.targets(), job.menu(), job.item(), now + EVERY_TICKS));
                } else {
                    it.remove();

                    AbyssalNetwork.sendReforgeAutoStopped(player);
                }
            }
        }
    }

    // Rolls once; returns whether the job should keep going
    private static boolean press(ServerPlayer player, Job job) {
        if (!stillAt(player, job)) return false;
        ResourceLocation rolled = ReforgeStation.reforge(player);
        if (rolled == null) return false;
        boolean hit = job.targets().contains(rolled);
        // A hit records the time and also ends the job, because press then returns false.
        if (hit) HIT.put(player.m_20148_(), (long) player.f_8924_.m_129921_());
        return !hit;
    }

    private static boolean stillAt(ServerPlayer player, Job job) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu != job.menu()) return false;
        ReforgeStation.Pairing pairing = ReforgeStation.pairing(
                menu.m_38853_(0).m_7993_(), menu.m_38853_(1).m_7993_());
        // The stack is compared by identity, so putting any other stack in, even an equal one,
        // ends the job.
        return pairing != null && menu.m_38853_(pairing.itemSlot()).m_7993_() == job.item();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        JOBS.remove(event.getEntity().m_20148_());
        HIT.remove(event.getEntity().m_20148_());
    }

    private record Job(Set<ResourceLocation> targets, AbstractContainerMenu menu, ItemStack item, long next) {}
}
