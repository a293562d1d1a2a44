/*
 * Two client-only listeners clear QuestReveal: an end-of-tick check that drops the reveal once no
 * screen is open, and a logout hook.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Drops the standing quest reveal once no screen is open, or when leaving the world. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class QuestRevealEvents {
    private QuestRevealEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Returning early when no reveal stands keeps the per-tick cost to a single volatile read.
        if (event.phase != TickEvent.Phase.END || !QuestReveal.active()) return;
        // The reveal survives as long as any screen is open, including screens reached from the
        // book, and is dropped on the first tick with none.
        if (Minecraft.m_91087_().f_91080_ == null) QuestReveal.clear();
    }

    /** A reveal must not carry over into the next session. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        QuestReveal.clear();
    }
}
