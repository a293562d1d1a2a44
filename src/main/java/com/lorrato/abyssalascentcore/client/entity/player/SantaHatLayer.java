/*
 * Adds a Santa hat to every player skin renderer and draws it on the head during December. The hat
 * is a separately baked block model, so registerModel must run for MODEL before render can fetch
 * it. render follows the head's pose, lifts the hat, flips and centres it, then draws it with the
 * player's light.
 */
package com.lorrato.abyssalascentcore.client.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.time.LocalDate;
import java.time.Month;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.data.ModelData;

/** The Santa hat, worn on players' heads during December. */
public class SantaHatLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public static final ResourceLocation MODEL = new ResourceLocation("abyssal_ascent", "entity/santa_hat");

    /**
     * One sixteenth of a block, the size of one model pixel.
     */
    private static final float PIXEL = 1.0f / 16.0f;

    public SantaHatLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /** Worn for all of December, by the local date. */
    public static boolean inSeason() {
        // Uses the client's local clock and time zone, so each player sees the hat in their own
        // December.
        return LocalDate.now().getMonth() == Month.DECEMBER;
    }

    /** Registered so the model gets baked. */
    public static void registerModel(ModelEvent.RegisterAdditional event) {
        event.register(MODEL);
    }

    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            // Skins without a renderer are skipped.
            if (renderer != null) {
                renderer.m_115326_(new SantaHatLayer(renderer));
            }
        }
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                      float limbSwing, float limbSwingAmount, float partialTick, float age, float headYaw, float headPitch) {
        // Skipped out of season and whenever m_20145_ is true for the player.
        if (!inSeason() || player.m_20145_()) return;

        BakedModel model = Minecraft.m_91087_().m_91304_().getModel(MODEL);

        pose.m_85836_();

        // Follow the head's pose.
        ModelPart head = m_117386_().f_102808_;
        head.m_104299_(pose);

        // Raise the hat one pixel further when a helmet is worn.
        boolean wearingHelmet = !player.m_6844_(EquipmentSlot.HEAD).m_41619_();
        // Example: without a helmet the offset is -6/16 = -0.375; with one it is -7/16 = -0.4375.
        pose.m_252880_(0.0f, -(6 + (wearingHelmet ? 1 : 0)) * PIXEL, 0.0f);

        // The head's space is Y-down; flip the model upright.
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f));
        // Center the block-sized model on the head.
        pose.m_252880_(-0.5f, 0, -0.5f);

        // Drawn with a white 1, 1, 1 tint and the light passed to the layer, into the buffer given
        // by Sheets.m_110790_.
        Minecraft.m_91087_().m_91289_().m_110937_()
                .renderModel(pose.m_85850_(), buffers.m_6299_(Sheets.m_110790_()), null, model,
                        1.0f, 1.0f, 1.0f, light, OverlayTexture.f_118083_, ModelData.EMPTY, null);

        pose.m_85849_();
    }
}
