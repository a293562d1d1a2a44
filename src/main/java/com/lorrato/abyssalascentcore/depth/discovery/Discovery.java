/*
 * Which dimensions each player has discovered. A player discovers the dimension they log in to
 * and every dimension they change to; the server keeps the ids in the player's persisted data (so
 * they survive death and relogging) and sends the whole set to that player after each change.
 * forget clears the set. On the client, receive keeps the set the server last sent, read by known.
 */
package com.lorrato.abyssalascentcore.depth.discovery;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Dimensions a player has been in, on the server and as the client last heard it. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class Discovery {

    private static final String KEY = "abyssalascentcore:discovered";

    private static volatile Set<ResourceLocation> known = Set.of();

    private Discovery() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            discover(player, player.m_9236_().m_46472_().m_135782_());
            AbyssalNetwork.sendDiscoveryTo(player);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && discover(player, event.getTo().m_135782_())) {
            AbyssalNetwork.sendDiscoveryTo(player);
        }
    }

    /** Records a dimension as discovered; true when it was new. */
    private static boolean discover(ServerPlayer player, ResourceLocation dimension) {
        CompoundTag all = tag(player);
        if (all.m_128441_(dimension.toString())) return false;
        all.m_128379_(dimension.toString(), true);
        return true;
    }

    /** The dimensions the player has discovered, in id order. */
    public static Set<ResourceLocation> discovered(ServerPlayer player) {
        Set<ResourceLocation> ids = new TreeSet<>();
        for (String id : tag(player).m_128431_()) {
            ResourceLocation parsed = ResourceLocation.m_135820_(id);
            if (parsed != null) ids.add(parsed);
        }
        return ids;
    }

    /** Makes the player forget every dimension discovered so far. */
    public static void forget(ServerPlayer player) {
        persisted(player).m_128473_(KEY);
    }

    /** On the client: the set the server sent last. */
    public static void receive(Set<ResourceLocation> discovered) {
        known = Set.copyOf(discovered);
    }

    /** On the client: the dimensions this player has discovered, as the server last said. */
    public static Set<ResourceLocation> known() {
        return known;
    }

    private static CompoundTag tag(ServerPlayer player) {
        CompoundTag persisted = persisted(player);
        if (!persisted.m_128441_(KEY)) persisted.m_128365_(KEY, new CompoundTag());
        return persisted.m_128469_(KEY);
    }

    private static CompoundTag persisted(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Forge copies this part of a player's data to the new player on respawn.
        if (!data.m_128441_(Player.PERSISTED_NBT_TAG)) data.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        return data.m_128469_(Player.PERSISTED_NBT_TAG);
    }
}
