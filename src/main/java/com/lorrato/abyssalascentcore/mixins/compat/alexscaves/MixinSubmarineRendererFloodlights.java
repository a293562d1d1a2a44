/*
 * Changes SubmarineRenderer.renderSubmarine on the client by wrapping its calls rather than
 * replacing the method. Some wrappers swap values outright: the first-person mode, the eased beam
 * angle, the passenger check and the render types. The three overlay draws (alert hull, buttons,
 * glow layer) all go through lifted, which scales the pose slightly so the overlay doesn't z-fight
 * the body. SubmarineFloodlights.beamFade drives three places together: whether beams draw at all,
 * how dim the glow layer is, and whether the beam buffer is wrapped. SubmarinePower decides
 * whether the buttons show.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.client.model.SubmarineModel;
import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.client.entity.submarine.FadingVertexConsumer;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineFloodlights;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineRenderTypes;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarinePower;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reworks the submarine's lights: a red alert glow over the hull, buttons that only
 * glow while powered, and floodlights that fade in and out and aim by the craft
 * itself when no player is at the controls.
 */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.client.render.entity.SubmarineRenderer", remap = false)
public abstract class MixinSubmarineRendererFloodlights {

    /**
     * Alpha for the red alert overlay when the lights are on.
     */
    private static final float ALERT_GLOW_LIT = 1.0F;
    /**
     * Alpha for the red alert overlay when the lights are off; it equals the lit value, so the
     * areLightsOn choice yields the same glow either way.
     */
    private static final float ALERT_GLOW_DARK = 1.0F;

    /**
     * Scale applied by lifted; 0.998 moves vertices 0.2% toward the pose-space origin.
     */
    private static final float OVERLAY_PULL = 0.998F;

    /**
     * Lowest button alpha while powered: the model alpha a maps to 0.75 + 0.25·a, so a = 0 gives
     * 0.75, 0.5 gives 0.875 and 1 gives 1.
     */
    private static final float BUTTONS_GLOW = 0.75F;

    /** Turns off the first-person floodlights mode. */
    @Inject(method = "isFirstPersonFloodlightsMode", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aacore$noFirstPersonFloodlightsMode(CallbackInfoReturnable<Boolean> cir) {
        // Every call reports false, so the stock first-person branch never runs.
        cir.setReturnValue(false);
    }

    /** The beam snaps straight to its target angle instead of easing toward it. */
    @WrapOperation(method = "renderSubmarine",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;m_14148_(FFF)F"),
            remap = false)
    private static float aacore$beamFollowsLook(float current, float target, float maxDelta,
                                                Operation<Float> original) {
        // Discards current and maxDelta, so the beam follows the target within the same frame.
        return target;
    }

    /** Draws the lights whether or not the submarine carries a passenger. */
    @WrapOperation(method = "renderSubmarine",
            at = @At(value = "INVOKE", target = "Lcom/github/alexmodguy/alexscaves/server/entity/item/SubmarineEntity;m_20160_()Z", remap = false),
            remap = false)
    private static boolean aacore$lightsWithoutPilot(SubmarineEntity submarine, Operation<Boolean> original) {
        // Replaces the m_20160_ check with true, so an empty submarine still draws its lights.
        return true;
    }

    /** Without a player at the controls, the beam takes the submarine's own angles. */
    @ModifyVariable(method = "renderSubmarine",
            at = @At(value = "LOAD", ordinal = 0), index = 14, remap = false)
    private static float aacore$emptyBeamYaw(float controlYRot, SubmarineEntity submarine, float partialTicks) {
        // Keeps the control yaw from local slot 14 only while a Player rides; otherwise it uses
        // the submarine's m_5675_ at partialTicks, so the beam points where the hull points.
        return submarine.m_146895_() instanceof Player ? controlYRot : submarine.m_5675_(partialTicks);
    }

    /**
     * Pitch counterpart of the yaw hook, on local slot 13, using m_5686_ when no Player rides.
     */
    @ModifyVariable(method = "renderSubmarine",
            at = @At(value = "LOAD", ordinal = 0), index = 13, remap = false)
    private static float aacore$emptyBeamPitch(float controlXRot, SubmarineEntity submarine, float partialTicks) {
        return submarine.m_146895_() instanceof Player ? controlXRot : submarine.m_5686_(partialTicks);
    }

    /** Draws the buttons with `RenderType.m_234338_` instead of the stock eyes type. */
    @WrapOperation(method = "renderSubmarine",
            at = @At(value = "INVOKE", target = "Lcom/github/alexmodguy/alexscaves/client/render/ACRenderTypes;getEyesAlphaEnabled(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/renderer/RenderType;", remap = false),
            remap = false)
    private static RenderType aacore$buttonsType(ResourceLocation texture, Operation<RenderType> original) {
        // The texture passed in is kept; only the render type built around it changes.
        return RenderType.m_234338_(texture);
    }

    /** The beams use this mod's own render type. */
    @WrapOperation(method = "renderSubmarine",
            at = @At(value = "INVOKE", target = "Lcom/github/alexmodguy/alexscaves/client/render/ACRenderTypes;getSubmarineLights()Lnet/minecraft/client/renderer/RenderType;", remap = false),
            remap = false)
    private static RenderType aacore$beamType(Operation<RenderType> original) {
        return SubmarineRenderTypes.LIGHTS;
    }

    /**
     * Resolves to the renderer's own method, so any change made to it by
     * MixinSubmarineRendererFrame (the steel frame texture) also reaches the alert overlay.
     */
    @Shadow(remap = false)
    private static ResourceLocation getSubmarineBaseTexture(SubmarineEntity submarine) {
        throw new AssertionError();
    }

    // ── Alert glow ──────────────────────────────────────────────────────────────────

    /**
     * After the first body draw, while an alert is up, the hull is drawn again over it
     * in full-bright red.
     */
    @WrapOperation(method = "renderSubmarine",
            at = @At(value = "INVOKE", ordinal = 0,
                     target = "Lcom/github/alexmodguy/alexscaves/client/model/SubmarineModel;m_7695_(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V",
                     remap = false),
            remap = false)
    private static void aacore$alertGlow(SubmarineModel model, PoseStack pose, VertexConsumer consumer,
                                         int light, int overlay, float r, float g, float b, float a,
                                         Operation<Void> original,
                                         @Local(argsOnly = true) SubmarineEntity submarine,
                                         @Local(argsOnly = true) float partialTicks,
                                         @Local(argsOnly = true) MultiBufferSource buffers) {
        // The stock body draw always happens first, so the red pass lies over it.
        original.call(model, pose, consumer, light, overlay, r, g, b, a);
        // An alert value of zero or less means no alert, so nothing extra is drawn.
        if (SubmarineFloodlights.alert(submarine, partialTicks) <= 0.0F) return;

        float glow = submarine.areLightsOn() ? ALERT_GLOW_LIT : ALERT_GLOW_DARK;
        // Takes a separate buffer of type RenderType.m_234338_ on the base texture instead of
        // reusing the body's consumer.
        VertexConsumer red = buffers.m_6299_(
                RenderType.m_234338_(getSubmarineBaseTexture(submarine)));
        // Draws the same model again as pure red (1, 0, 0) at the glow alpha with full-bright
        // light and no overlay tint.
        lifted(pose, () -> original.call(model, pose, red, 15728880,
                OverlayTexture.f_118083_, 1.0F, 0.0F, 0.0F, glow));
    }

    // ── Buttons ───────────────────────────────────────────────────────────────────────

    @WrapOperation(method = "renderSubmarine",
            at = @At(value = "INVOKE", ordinal = 0,
                     target = "Lcom/github/alexmodguy/alexscaves/client/model/SubmarineModel;m_7695_(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V",
                     remap = false),
            remap = false,
            slice = @Slice(from = @At(value = "FIELD", remap = false,
                    target = "Lcom/github/alexmodguy/alexscaves/client/render/entity/SubmarineRenderer;TEXTURE_BUTTONS:Lnet/minecraft/resources/ResourceLocation;")))
    private static void aacore$liftButtons(SubmarineModel model, PoseStack pose, VertexConsumer consumer,
                                           int light, int overlay, float r, float g, float b, float a,
                                           Operation<Void> original,
                                           @Local(argsOnly = true) SubmarineEntity submarine) {
        // The buttons glow only while the submarine has power.
        float glow = SubmarinePower.powered(submarine) ? BUTTONS_GLOW + (1.0F - BUTTONS_GLOW) * a : 0.0F;
        // Only alpha changes; an unpowered submarine draws its buttons at alpha 0.
        lifted(pose, () -> original.call(model, pose, consumer, light, overlay, r, g, b, glow));
    }

    // ── Glow layer ────────────────────────────────────────────────────────────────────

    /** The glow layer dims along with the beam fade. */
    @WrapOperation(method = "renderSubmarine",
            at = @At(value = "INVOKE", ordinal = 1, target = "Lcom/github/alexmodguy/alexscaves/client/model/SubmarineModel;m_7695_(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V",
                     remap = false),
            remap = false,
            slice = @Slice(from = @At(value = "FIELD", remap = false, target = "Lcom/github/alexmodguy/alexscaves/client/render/entity/SubmarineRenderer;TEXTURE_BUTTONS:Lnet/minecraft/resources/ResourceLocation;")))
    private static void aacore$liftGlow(SubmarineModel model, PoseStack pose, VertexConsumer consumer,
                                        int light, int overlay, float r, float g, float b, float a,
                                        Operation<Void> original,
                                        @Local(argsOnly = true) SubmarineEntity submarine,
                                        @Local(argsOnly = true) float partialTicks) {
        // The fade scales colour but not alpha: a fade of 0.5 halves r, g and b, and 0 draws the
        // layer black.
        float fade = SubmarineFloodlights.beamFade(submarine, partialTicks);
        lifted(pose, () -> original.call(model, pose, consumer,
                light, overlay, r * fade, g * fade, b * fade, a));
    }

    /** Draws with the pose scaled slightly inward so an overlay layer doesn't z-fight the body. */
    @Unique
    private static void lifted(PoseStack pose, Runnable action) {
        // Pushed before the matrix is changed, so the scale reaches only the draw inside action.
        pose.m_85836_();
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Pre-multiplying applies the scale after the existing transform, so it shrinks positions
        // in pose space rather than around the model's own origin.
        matrix.set(new Matrix4f().scaling(OVERLAY_PULL).mul(matrix));
        try {
            action.run();
        } finally {
            // Popped in finally so the pose stack stays balanced even if the draw throws.
            pose.m_85849_();
        }
    }

    /** The beams keep drawing while they are still fading out. */
    @WrapOperation(method = "renderSubmarine",
            at = @At(value = "INVOKE", target = "Lcom/github/alexmodguy/alexscaves/server/entity/item/SubmarineEntity;areLightsOn()Z", remap = false),
            remap = false)
    private static boolean aacore$lightsOrFading(SubmarineEntity submarine, Operation<Boolean> original,
                                                 @Local(argsOnly = true) float partialTicks) {
        // Replaces the real light state: after the lights go off, the beams keep drawing until the
        // fade reaches zero.
        return SubmarineFloodlights.beamFade(submarine, partialTicks) > 0.0F;
    }

    /** While fading, the beam's buffer is wrapped so it draws dimmed. */
    @WrapOperation(method = "renderSubmarine",
            at = @At(value = "INVOKE", ordinal = 0, target = "Lnet/minecraft/client/renderer/MultiBufferSource;m_6299_(Lnet/minecraft/client/renderer/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;",
                     remap = false),
            remap = false,
            slice = @Slice(from = @At(value = "INVOKE", target = "Lcom/github/alexmodguy/alexscaves/client/render/ACRenderTypes;getSubmarineLights()Lnet/minecraft/client/renderer/RenderType;", remap = false)))
    private static VertexConsumer aacore$fadingBeam(MultiBufferSource buffers, RenderType type,
                                                    Operation<VertexConsumer> original,
                                                    @Local(argsOnly = true) SubmarineEntity submarine,
                                                    @Local(argsOnly = true) float partialTicks) {
        // The slice starts at the getSubmarineLights call, so ordinal 0 is the first buffer taken
        // after that call, the beam's.
        float fade = SubmarineFloodlights.beamFade(submarine, partialTicks);
        VertexConsumer base = original.call(buffers, type);
        // At full strength the stock buffer is returned unwrapped; any fade below 1 goes through
        // FadingVertexConsumer.
        return fade >= 1.0F ? base : new FadingVertexConsumer(base, fade);
    }
}
