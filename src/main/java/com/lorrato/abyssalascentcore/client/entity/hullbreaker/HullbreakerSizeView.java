/*
 * Draws creatures that HullbreakerSize.is accepts at twice their size on the client: a 2, 2, 2
 * change goes onto the pose stack before the living render, and a matching call comes after it.
 * Both handlers make the same check, so each change made in Pre is balanced by one call in Post.
 */
package com.lorrato.abyssalascentcore.client.entity.hullbreaker;

import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerSize;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class HullbreakerSizeView {

    private HullbreakerSizeView() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!HullbreakerSize.is(event.getEntity())) {
            return;
        }
        event.getPoseStack().m_85836_();
        event.getPoseStack().m_85841_(2.0f, 2.0f, 2.0f);
    }

    @SubscribeEvent
    public static void onRenderPost(RenderLivingEvent.Post<?, ?> event) {
        if (!HullbreakerSize.is(event.getEntity())) {
            return;
        }
        event.getPoseStack().m_85849_();
    }
}
