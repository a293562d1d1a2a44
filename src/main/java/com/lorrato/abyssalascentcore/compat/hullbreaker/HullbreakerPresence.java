/*
 * Answers Forge's despawn check for hullbreakers and denies despawning while a player is within
 * 250 blocks. The distance test lives in the public playerWithin helper.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HullbreakerPresence {
    private HullbreakerPresence() {}

    /**
     * A hullbreaker does not despawn while a non-spectator player is within 250 blocks.
     */
    @SubscribeEvent
    public static void onAllowDespawn(MobSpawnEvent.AllowDespawn event) {
        // Mobs that are not hullbreakers are left alone, keeping whatever result other listeners
        // set.
        if (!HullbreakerSize.is(event.getEntity())) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (playerWithin(level, event.getEntity(), 250.0)) {
            // When no player is close, the result is left untouched, so the usual despawn rules
            // decide.
            event.setResult(Event.Result.DENY);
        }
    }

    public static boolean playerWithin(ServerLevel level, Entity entity, double blocks) {
        // The limit is squared to match m_20280_, so 250 blocks becomes 62,500.
        double limit = blocks * blocks;
        for (ServerPlayer player : level.m_6907_()) {
            // Players with m_5833_ true never count. The loop returns on the first match, so
            // player order does not change the answer.
            if (player.m_5833_()) continue;
            if (player.m_20280_(entity) <= limit) return true;
        }
        return false;
    }
}
