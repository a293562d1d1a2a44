/*
 * Changes how the Hullbreaker's glow layer is drawn, through three hooks that run in order within
 * one render call of that layer. The head hook stores the entity id in a static field, and the
 * model-draw hook later reads it. The render-type hook swaps the requested glow render type for
 * the one from HullbreakerGlowTypes. The model-draw hook replaces the layer's alpha with a value
 * built from the pulse, the distance and the radar share, and then draws the model twice. Every
 * hook has require = 0, so a missing target is skipped instead of failing.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.client.model.HullbreakerModel;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.lorrato.abyssalascentcore.client.entity.hullbreaker.HullbreakerGlowDim;
import com.lorrato.abyssalascentcore.client.entity.hullbreaker.HullbreakerGlowTypes;
import com.lorrato.abyssalascentcore.client.entity.hullbreaker.HullbreakerRadarView;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the Hullbreaker's glow layer with a fog-free render type and at full
 * brightness, scaled by distance and by how much of the creature the radar view shows.
 */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.client.render.entity.HullbreakerRenderer$LayerGlow", remap = false)
public abstract class MixinHullbreakerGlow {

    /** lowest share of the glow strength, whatever the pulse. */
    private static final float PULSE_FLOOR = 0.6F;

    /**
     * Id of the creature whose glow layer is being drawn; set at the head of
     * render and read by the model call below.
     */
    @Unique
    private static int aacore$creature = -1;

    /**
     * Both the readable name and the mapped name of render are listed, so the hook matches
     * whichever one is present at runtime.
     */
    @Inject(method = {
            "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILcom/github/alexmodguy/alexscaves/server/entity/living/HullbreakerEntity;FFFFFF)V",
            "m_6494_(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILcom/github/alexmodguy/alexscaves/server/entity/living/HullbreakerEntity;FFFFFF)V"
    }, at = @At("HEAD"), remap = false, require = 0)
    private void aacore$whichCreature(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                      HullbreakerEntity entity, float limbSwing, float limbSwingAmount,
                                      float ageInTicks, float netHeadYaw, float headPitch, float partialTick,
                                      CallbackInfo ci) {
        // The static field is overwritten at the start of every glow render and read later in the
        // same call, so it holds the creature being drawn now; it stays -1 until the first render.
        aacore$creature = entity.m_19879_();
    }

    /**
     * The original operation is never called, so the library's alpha-enabled eyes render type is
     * never built for this layer.
     */
    @WrapOperation(method = {"render", "m_6494_"}, remap = false, require = 0, at = @At(value = "INVOKE", remap = false,
            target = "Lcom/github/alexmodguy/alexscaves/client/render/ACRenderTypes;"
                    + "getEyesAlphaEnabled(Lnet/minecraft/resources/ResourceLocation;)"
                    + "Lnet/minecraft/client/renderer/RenderType;"))
    private RenderType aacore$noFogGlow(ResourceLocation texture, Operation<RenderType> original) {
        return HullbreakerGlowTypes.glow(texture);
    }

    /**
     * The incoming packedLight is ignored and the incoming alpha is replaced. The red, green, blue
     * and overlay values pass through unchanged.
     */
    @WrapOperation(method = {"render", "m_6494_"}, remap = false, require = 0, at = @At(value = "INVOKE", remap = false,
            target = "Lcom/github/alexmodguy/alexscaves/client/model/HullbreakerModel;"
                    + "m_7695_(Lcom/mojang/blaze3d/vertex/PoseStack;"
                    + "Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V"))
    private void aacore$brighter(HullbreakerModel model, PoseStack poseStack, VertexConsumer buffer,
                                 int packedLight, int packedOverlay, float red, float green, float blue, float alpha,
                                 Operation<Void> original) {
        // alpha is ACS's pulse; lift it above a floor, damp with distance,
        // and fade with how much of the creature this client shows.
        Vector3f pos = poseStack.m_85850_().m_252922_().getTranslation(new Vector3f());
        // The pulse is remapped from 0..1 onto 0.6..1: alpha 0 gives 0.6, and alpha 0.5 gives 0.6
        // + 0.4 * 0.5 = 0.8. The distance is the length of the pose's current translation. If the
        // dim factor were 0.5 and the radar share were 1, the drawn alpha would be 0.8 * 0.5 =
        // 0.4.
        float glow = (PULSE_FLOOR + (1F - PULSE_FLOOR) * alpha)
                * HullbreakerGlowDim.factor(pos.length())
                * HullbreakerRadarView.realShare(aacore$creature);
        // Drawn twice at full brightness to strengthen the glow.
        original.call(model, poseStack, buffer, LightTexture.FULL_BRIGHT, packedOverlay, red, green, blue, glow);
        // The second call is identical to the first, so the same geometry is blended over itself
        // with the same alpha.
        original.call(model, poseStack, buffer, LightTexture.FULL_BRIGHT, packedOverlay, red, green, blue, glow);
    }
}
