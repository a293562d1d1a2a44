/*
 * Gives every quarry variant entity type in `QuarryVariantRegistry` the Alex's Caves quarry
 * smasher renderer, but only when that mod is loaded.
 */
package com.lorrato.abyssalascentcore.client;

import com.github.alexmodguy.alexscaves.client.render.entity.QuarrySmasherRenderer;
import com.lorrato.abyssalascentcore.compat.quarry.variant.QuarryVariantRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class QuarryVariantRenderers {
    private QuarryVariantRenderers() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Without alexscaves, nothing is registered.
        if (!ModList.get().isLoaded(("alexscaves"))) return;

        // Every variant shares one renderer factory, and an empty registry registers nothing.
        QuarryVariantRegistry.TYPES.values().forEach(type ->
                event.registerEntityRenderer(type.get(), QuarrySmasherRenderer::new)
        );
    }
}
