/*
 * A single boolean latch ties the three handlers together. Logging in clears sent, the tick
 * handler sends once and sets it again, and logging out sets it so nothing goes out between
 * sessions.
 */
package com.lorrato.abyssalascentcore.client.spawn;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Tells the server, once per login, that the client has loaded in: on the first client tick with a player
 *  and a level, no overlay and no loading or progress screen open. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class LoadInSignal {
    /**
     * Starts true so no signal is sent before the first login event arms the latch.
     */
    private static boolean sent = true;

    private LoadInSignal() {
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        sent = false;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        sent = true;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (sent || event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        if (minecraft.f_91074_ != null && minecraft.f_91073_ != null && minecraft.m_91265_() == null
                && !(minecraft.f_91080_ instanceof ReceivingLevelScreen)
                && !(minecraft.f_91080_ instanceof LevelLoadingScreen)
                && !(minecraft.f_91080_ instanceof ProgressScreen)) {
            // Setting the latch before sending makes every later tick return at the first check,
            // so the signal goes out once per login.
            sent = true;
            AbyssalNetwork.sendLoadedIn();
        }
    }
}
