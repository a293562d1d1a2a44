/*
 * Hides other players during the intro by cancelling their pre-render event whenever the playing
 * flag is set and the entity is not Minecraft.m_91087_().f_91074_. setPlaying switches the flag,
 * and logging out clears it so it cannot carry into the next session.
 */
package com.lorrato.abyssalascentcore.client.spawn;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Skips rendering every player other than the local one while the intro is playing. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class IntroView {

    private static volatile boolean playing;

    private IntroView() {
    }

    /** Sets whether the intro is playing. */
    public static void setPlaying(boolean now) {
        playing = now;
    }

    /**
     * HIGHEST priority makes the cancel happen before other listeners of this event run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (playing && event.getEntity() != Minecraft.m_91087_().f_91074_) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        playing = false;
    }
}
