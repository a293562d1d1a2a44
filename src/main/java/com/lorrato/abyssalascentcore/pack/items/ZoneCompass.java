/*
 * Makes a held Items.f_42522_ point at the nearest ancient factory structure while the player is
 * in the RADMAGSTORIC_ZONE level. Every 20 ticks it checks the player and sends the found position
 * to the client as the default spawn position. It runs a new search only after the player moves
 * far from the last search point, and TOLD caches each player's search point and result. When the
 * player leaves the level or stops holding the item, restore sends the level's own spawn back and
 * drops the cache.
 */
package com.lorrato.abyssalascentcore.pack.items;

import com.lorrato.abyssalascentcore.util.PackLevels;
import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetDefaultSpawnPositionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class ZoneCompass {

    private static final ResourceKey<Structure> FACTORY = ResourceKey.m_135785_(
            Registries.f_256944_, new ResourceLocation("abyssal_ascent", "radmagstoric/ancient_factory"));

    /**
     * Search radius passed to the structure search, in chunks.
     */
    private static final int SEARCH_CHUNKS = 64;

    /**
     * Distance in blocks from the last search point before searching again; it is compared
     * squared, so the squared distance must be above 9216.
     */
    private static final int REQUERY_DISTANCE = 96;
    private static final int EVERY = 20;
    private static final Map<UUID, Told> TOLD = new ConcurrentHashMap<>();

    private ZoneCompass() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ % EVERY != 0) return;

        boolean wants = player.m_9236_().m_46472_() == PackLevels.RADMAGSTORIC_ZONE && holdsCompass(player);
        Told told = TOLD.get(player.m_20148_());
        if (!wants) {
            // The spawn is restored only if something was cached, so players who never qualified
            // get no packet.
            if (told != null) restore(player);
            return;
        }
        // Search again only once the player has moved far from the last search point
        if (told == null || told.from().m_123331_(player.m_20183_()) > (double) REQUERY_DISTANCE * REQUERY_DISTANCE) {
            BlockPos target = nearestFactory(player.m_284548_(), player.m_20183_());
            // A null target is cached too, so a failed search is not repeated until the player
            // moves that far from this point.
            told = new Told(player.m_20183_(), target);
            TOLD.put(player.m_20148_(), told);
            if (told.target() != null) {
                player.f_8906_.m_9829_(new ClientboundSetDefaultSpawnPositionPacket(told.target(), 0.0F));
            }
        } else if (told.target() != null) {
            // The cached target is resent on every check, so the client keeps pointing at it
            // without a new search.
            player.f_8906_.m_9829_(new ClientboundSetDefaultSpawnPositionPacket(told.target(), 0.0F));
        }
    }

    private static boolean holdsCompass(ServerPlayer player) {
        return player.m_21205_().m_150930_(Items.f_42522_) || player.m_21206_().m_150930_(Items.f_42522_);
    }

    private static BlockPos nearestFactory(ServerLevel level, BlockPos from) {
        var registry = level.m_9598_().m_175515_(Registries.f_256944_);
        var holder = registry.m_203636_(FACTORY).orElse(null);
        // Without a FACTORY entry in the level's structure registry there is nothing to search
        // for.
        if (holder == null) return null;

        Pair<BlockPos, Holder<Structure>> found = level.m_7726_().m_8481_().m_223037_(
                level, HolderSet.m_205809_(holder), from, SEARCH_CHUNKS, false);
        // The search can return null, and then the result is null as well.
        return found == null ? null : found.getFirst();
    }

    // Points the compass back at the level's spawn
    private static void restore(ServerPlayer player) {
        TOLD.remove(player.m_20148_());
        player.f_8906_.m_9829_(new ClientboundSetDefaultSpawnPositionPacket(
                player.m_284548_().m_220360_(), player.m_284548_().m_220361_()));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout drops the cache without sending a restore packet; the next qualifying check
        // searches again.
        TOLD.remove(event.getEntity().m_20148_());
    }

    /**
     * from is where the search ran; target is its result, or null.
     */
    private record Told(BlockPos from, BlockPos target) {}
}
