/*
 * Connects VesperLure to Forge events. A throttled server tick drives release, two handlers for
 * target changes enforce the lure and flight rules, and a conversion counts as the sacrifice of a
 * lured Vesper.
 */
package com.lorrato.abyssalascentcore.compat.alexscaves;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class VesperLureEvents {

    private VesperLureEvents() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the end phase and only when m_129921_ is a multiple of 20, so flee steering
        // and interest checks are paced by that interval rather than running every time.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server.m_129921_() % 20 != 0) return;
        VesperLure.release(server);
    }

    /**
     * A lured Vesper may not switch to any target other than a player.
     */
    @SubscribeEvent
    public static void onVesperRetarget(LivingChangeTargetEvent event) {
        // Null and player targets are let through, so the target clearing and re-targeting done in
        // VesperLure are never cancelled here.
        if (event.getNewTarget() == null || event.getNewTarget() instanceof Player) return;
        if (VesperLure.interested(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Lured Underzealots and fleeing Vespers may not target a player.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // A lured Underzealot or a fleeing Vesper can still clear its target or pick a target that
        // is not a player.
        if (!(event.getNewTarget() instanceof Player)) return;
        if (VesperLure.lured(event.getEntity()) || VesperLure.fleeing(event.getEntity())) event.setCanceled(true);
    }

    /**
     * A Vesper converting counts as its sacrifice, on the server side only.
     */
    @SubscribeEvent
    public static void onConvert(LivingConversionEvent.Post event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        // sacrificed ignores any Vesper that was not interested, so converting an ordinary Vesper
        // changes nothing.
        if (VesperLure.isVesper(event.getEntity())) VesperLure.sacrificed(event.getEntity());
    }
}
