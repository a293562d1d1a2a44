/*
 * Registers the mod's client-only rendering and input pieces on the mod event bus: HUD overlays, a
 * particle provider, shaders, key mappings, skull models, render layers, block entity renderers
 * and item properties. Each handler runs once when Forge fires its event and passes the work to
 * the class that owns the feature, so the handlers share no state. Optional features are gated by
 * ModList checks or `registered()` flags, so absent content is skipped rather than touched. Setup
 * steps that write to shared registries go through `enqueueWork`, which runs them on the main
 * thread after the parallel setup phase.
 */
package com.lorrato.abyssalascentcore.client;

import com.lorrato.abyssalascentcore.client.entity.player.SantaHatLayer;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineHealthBar;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineHud;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineSonar;
import com.lorrato.abyssalascentcore.client.gui.depth_bar.DepthBar;
import com.lorrato.abyssalascentcore.client.gui.quarry.SteelQuarryRenderers;
import com.lorrato.abyssalascentcore.client.gui.quarry.SteelQuarryScreen;
import com.lorrato.abyssalascentcore.client.gui.submarine.SubmarineBayScreen;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.loading.StackNeighbourLevels;
import com.lorrato.abyssalascentcore.client.item.flashlight.FlashlightSpot;
import com.lorrato.abyssalascentcore.client.particle.BellSonarParticle;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.NeighbourClientLight;
import com.lorrato.abyssalascentcore.compat.purescale.PureScaleAdaptive;
import com.lorrato.abyssalascentcore.compat.purescale.PureScaleFpsFloor;
import com.lorrato.abyssalascentcore.compat.purescale.PureScaleProfiles;
import com.lorrato.abyssalascentcore.compat.purescale.UpscalingLock;
import com.lorrato.abyssalascentcore.compat.purescale.UpscalingPage;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.SteelQuarry;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarineBay;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.items.UnderwaterFlashlightItem;
import com.lorrato.abyssalascentcore.items.heart.HeartOfTheSeaSkull;
import com.lorrato.abyssalascentcore.items.tracker.BellSonarParticles;
import com.lorrato.abyssalascentcore.pack.capes.CapeList;
import com.lorrato.abyssalascentcore.registry.AbyssalBlockEntities;

import java.io.IOException;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.SkullModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "abyssalascentcore",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientSetup {
    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // `registerAboveAll` puts the depth bar at the top of the overlay order, so it draws over
        // everything else.
        event.registerAboveAll("depth_bar", DepthBar::render);

        // Both overlays are anchored to vanilla overlay ids, so the debug text draws over the
        // submarine HUD and the experience bar over the health bar.
        event.registerBelow(VanillaGuiOverlay.DEBUG_TEXT.id(), "submarine_hud", SubmarineHud::render);
        event.registerBelow(VanillaGuiOverlay.EXPERIENCE_BAR.id(), "submarine_health", SubmarineHealthBar::render);
    }

    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        // The particle type is read through its registry object, which must already be registered
        // when this event fires.
        event.registerSpriteSet(BellSonarParticles.BELL_SONAR.get(), BellSonarParticle.Provider::new);
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        // An IOException from shader loading is not caught here and leaves the handler.
        FlashlightSpot.registerShaders(event);
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        SubmarineSonar.register(event);
        SubmarineHud.register(event);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Runs directly on the setup thread, not through `enqueueWork`.
        NeighbourClientLight.setTest(StackNeighbourLevels::isNeighbour);

        if (ModList.get().isLoaded("purescale")) {
            event.enqueueWork(() -> {
                PureScaleProfiles.applyAutoOnce();
                PureScaleAdaptive.register();
                PureScaleFpsFloor.register();
            });
        }
        // Both mods must be present. These two registrations run immediately instead of being
        // queued.
        if (ModList.get().isLoaded("purescale") && ModList.get().isLoaded("embeddium")) {
            UpscalingPage.register();
            UpscalingLock.register();
        }
        // Runs for every install, whatever other mods are loaded.
        CapeList.load();

        // Returns exactly 1.0 or 0.0, which the item model overrides compare against their
        // predicate values to choose between the lit and unlit model.
        event.enqueueWork(() ->
                ItemProperties.register(AbyssalAscentItems.UNDERWATER_FLASHLIGHT.get(),
                        new ResourceLocation("abyssal_ascent", "on"),
                        (stack, level, entity, seed) ->
                                UnderwaterFlashlightItem.isOn(stack) ? 1.0F : 0.0F
                )
        );
        // Yields 0.0 when no entity holds the stack, which also avoids a null dereference.
        event.enqueueWork(() ->
                ItemProperties.register(AbyssalAscentItems.UNDERWATER_FLASHLIGHT.get(),
                        new ResourceLocation("abyssal_ascent", "swimming"),
                        (stack, level, entity, seed) ->
                                entity != null && entity.m_6067_() ? 1.0F : 0.0F
                )
        );
        event.enqueueWork(() ->
                SkullBlockRenderer.f_112519_.put(
                        HeartOfTheSeaSkull.HEART_OF_THE_SEA,
                        new ResourceLocation("abyssal_ascent", "textures/entity/heart_of_the_sea.png")
                )
        );
        // The screen is bound only when the quarry content is registered, so `MENU` is never read
        // when it is absent.
        if (SteelQuarry.registered()) {
            event.enqueueWork(() -> MenuScreens.m_96206_(
                    SteelQuarry.MENU.get(),
                    SteelQuarryScreen::new
            ));
        }
        if (SubmarineBay.registered()) {
            event.enqueueWork(() -> MenuScreens.m_96206_(
                    SubmarineBay.MENU.get(),
                    SubmarineBayScreen::new
            ));
        }
    }

    @SubscribeEvent
    public static void onCreateSkullModels(EntityRenderersEvent.CreateSkullModels event) {
        // Builds the skull model from a vanilla model layer. The key must match the one given to
        // the texture map.
        event.registerSkullModel(
                HeartOfTheSeaSkull.HEART_OF_THE_SEA,
                new SkullModel(event.getEntityModelSet().m_171103_(ModelLayers.f_171240_))
        );
    }

    @SubscribeEvent
    public static void onRegisterModels(ModelEvent.RegisterAdditional event) {
        SantaHatLayer.registerModel(event);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        SantaHatLayer.addLayers(event);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Reuses the vanilla skull renderer, which looks up the model and texture registered under
        // the heart-of-the-sea key.
        event.registerBlockEntityRenderer(
                AbyssalBlockEntities.HEART_OF_THE_SEA.get(),
                SkullBlockRenderer::new
        );
        // Guarded by the same flag as the quarry menu screen, so quarry renderers exist only when
        // the quarry content does.
        if (SteelQuarry.registered()) {
            SteelQuarryRenderers.register(event);
        }
    }
}
