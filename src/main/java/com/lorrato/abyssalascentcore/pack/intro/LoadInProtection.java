/*
 * Shields a player from attacks and from becoming a mob's target from login until they show they
 * are in control, then calls IntroCutscene.loadedIn once for them. Login stamps the player into
 * LOADING with the current value of the shared tick counter. Attacking, interacting, breaking or
 * placing ends protection at once. The server tick ends it when the player has moved away from a
 * settled position, or when a fixed number of ticks has passed. SETTLED holds that settled
 * position and is cleared whenever an entry leaves LOADING.
 */
package com.lorrato.abyssalascentcore.pack.intro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class LoadInProtection {

    /**
     * Maximum protected age in counted ticks; an entry stamped at 100 expires on the tick where
     * the counter reaches 3700.
     */
    private static final long LONGEST = 3600L;
    /**
     * Ages below this skip the movement check, so the reference position is taken no earlier than
     * two ticks after login.
     */
    private static final long SETTLE_TICKS = 2;
    private static final double MOVED_SQR = 0.25;
    private static final Map<UUID, Long> LOADING = new ConcurrentHashMap<>();
    private static final Map<UUID, Vec3> SETTLED = new ConcurrentHashMap<>();
    /**
     * Advances once per server tick end and is not reset by onServerStopped, so it only grows.
     */
    private static long ticks;

    private LoadInProtection() {}

    public static boolean isLoading(Player player) {
        return LOADING.containsKey(player.m_20148_());
    }

    /**
     * SETTLED is cleared every time, but the cutscene hook fires only when an entry was actually
     * removed, so repeated actions after the first do nothing more.
     */
    public static void loadedIn(ServerPlayer player) {
        SETTLED.remove(player.m_20148_());
        if (LOADING.remove(player.m_20148_()) != null) {
            IntroCutscene.loadedIn(player);
        }
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A repeat login overwrites the stamp, which restarts the protection window.
            LOADING.put(player.m_20148_(), ticks);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        LOADING.remove(event.getEntity().m_20148_());
        SETTLED.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player player && isLoading(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTargeted(LivingChangeTargetEvent event) {
        // Cancelling the target change keeps mobs from picking a loading player as a target,
        // alongside the attack cancel above.
        if (event.getNewTarget() instanceof Player player && isLoading(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Any action by the player ends protection; the interact, break and place handlers below do
     * the same.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            loadedIn(player);
        }
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            loadedIn(player);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            loadedIn(player);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            loadedIn(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        ticks++;
        // The counter has already advanced here, so stamps stay aligned even on ticks where nobody
        // is loading.
        if (LOADING.isEmpty()) return;
        List<ServerPlayer> moved = new ArrayList<>();
        // Expired entries are removed by returning true, so the cutscene hook is called directly;
        // loadedIn would find no entry to remove. Offline players whose time runs out are dropped
        // without the hook.
        LOADING.entrySet().removeIf(entry -> {
            ServerPlayer online = event.getServer().m_6846_().m_11259_(entry.getKey());
            // Protection runs out after a fixed time even if the player never moves
            if (ticks - entry.getValue() >= LONGEST) {
                SETTLED.remove(entry.getKey());
                if (online != null) IntroCutscene.loadedIn(online);
                return true;
            }
            if (online != null && hasMoved(online, ticks - entry.getValue())) {
                moved.add(online);
            }
            return false;
        });
        // Moved players are handled after the removeIf pass, because loadedIn removes their
        // entries from LOADING and SETTLED itself.
        for (ServerPlayer player : moved) {
            loadedIn(player);
        }
    }

    /**
     * Example: stamped at 100, at counter 101 the age is 1 and the result is false. At 102 the
     * current position is stored and compared with itself, so still false. Later positions are
     * compared with that stored one against MOVED_SQR, 0.25.
     */
    private static boolean hasMoved(ServerPlayer player, long age) {
        if (age < SETTLE_TICKS) return false;
        // The first position seen after settling is the reference point
        Vec3 settled = SETTLED.computeIfAbsent(player.m_20148_(), id -> player.m_20182_());
        return player.m_20182_().m_82557_(settled) > MOVED_SQR;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing both maps drops protection for everyone at once; the tick counter keeps its
        // value.
        LOADING.clear();
        SETTLED.clear();
    }
}
