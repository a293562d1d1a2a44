/*
 * Every EVERY ticks, while alexscaves' tremorzilla entity type is registered, checks whether a
 * living, untamed tremorzilla within RANGE of each player is fighting them. The client gets a
 * start or end signal only when that state changes. ON holds the count of non-fighting checks in a
 * row for each player currently marked as in a fight; a missing entry means not in a fight.
 */
package com.lorrato.abyssalascentcore.pack.abyss;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class TremorzillaFight {
    private static final ResourceLocation TREMORZILLA = new ResourceLocation("alexscaves", "tremorzilla");

    private static final double RANGE = 48;
    private static final int EVERY = 10;
    private static final int GRACE = 5;
    private static final int RECENT_HIT = 200;

    private static final Map<UUID, Integer> ON = new ConcurrentHashMap<>();

    private TremorzillaFight() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || event.getServer().m_129921_() % EVERY != 0
                || !ForgeRegistries.ENTITY_TYPES.containsKey(TREMORZILLA)) {
            return;
        }
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            boolean fight = !player.m_5833_() && fighting(player);
            Integer missed = ON.get(player.m_20148_());
            if (fight) {
                if (missed == null) {
                    AbyssalNetwork.sendTremorzillaFight(player, true);
                }
                // Any check that finds a fight resets the miss count to 0.
                ON.put(player.m_20148_(), 0);
            } else if (missed != null) {
                // The fight ends only after several checks in a row without combat.
                if (missed + 1 >= GRACE) {
                    // With GRACE 5 the count goes 1, 2, 3, 4, and the fifth quiet check, 50 ticks
                    // after the last fighting check, ends the fight.
                    ON.remove(player.m_20148_());
                    AbyssalNetwork.sendTremorzillaFight(player, false);
                } else {
                    ON.put(player.m_20148_(), missed + 1);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry sends no end signal; a player who rejoins starts out of the fight.
        ON.remove(event.getEntity().m_20148_());
    }

    private static boolean engaged(TamableAnimal animal) {
        // A tremorzilla targeting a player counts at once. One hurt by a player counts only within
        // RECENT_HIT ticks of that hit, because && binds tighter than ||.
        return animal.m_5448_() instanceof Player || animal.m_21188_() instanceof Player
                && animal.f_19797_ - animal.m_21213_() < RECENT_HIT;
    }

    private static boolean fighting(ServerPlayer player) {
        // Searches the player's bounding box grown by RANGE on every side, so the reach is a box
        // rather than a sphere.
        return !player.m_9236_().m_6443_(TamableAnimal.class, player.m_20191_().m_82400_(RANGE),
                animal -> animal.m_6084_() && !animal.m_21824_() && engaged(animal)
                        && TREMORZILLA.equals(ForgeRegistries.ENTITY_TYPES.getKey(animal.m_6095_())))
                .isEmpty();
    }
}
