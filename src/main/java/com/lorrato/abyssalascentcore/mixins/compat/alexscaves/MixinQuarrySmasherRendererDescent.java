/*
 * Redirects the Smasher renderer's textures and draw calls by entity state. Three field-read hooks
 * swap the body, glow and hammer textures when SmasherVariants.of returns a variant with a
 * non-empty id, and otherwise leave the stock textures. Three draw wrappers read the entity's mode
 * through the QuarryMode cast. Mode 0 draws body, weight and chain; mode 1 draws only the body;
 * mode 2 draws none of the three; mode 3 and above draw only the weight. When the chain is drawn
 * it follows QuarryLine.segment if that yields a segment, and the shouldRender hook widens culling
 * so the chain stays visible.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.client.model.BoundroidModel;
import com.github.alexmodguy.alexscaves.client.model.QuarrySmasherModel;
import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryLine;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryMode;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariant;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Swaps the Smasher's textures for its variant and adjusts which parts are drawn per mode. */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.client.render.entity.QuarrySmasherRenderer", remap = false)
public abstract class MixinQuarrySmasherRendererDescent {

    @ModifyExpressionValue(method = "render", remap = false,
            at = @At(value = "FIELD", target = "Lcom/github/alexmodguy/alexscaves/client/render"
                    + "/entity/QuarrySmasherRenderer;TEXTURE:Lnet/minecraft/resources/ResourceLocation;",
                    opcode = Opcodes.GETSTATIC, remap = false))
    private ResourceLocation aacore$body(ResourceLocation vanilla,
                                         @Local(argsOnly = true) QuarrySmasherEntity entity) {
        // The variant is looked up once per hook, so each render call resolves it three times. An
        // empty id means no variant, and the stock texture read by the field access is kept.
        SmasherVariant variant = SmasherVariants.of(entity);
        return variant.id().isEmpty() ? vanilla : variant.texture("body");
    }

    @ModifyExpressionValue(method = "render", remap = false,
            at = @At(value = "FIELD", target = "Lcom/github/alexmodguy/alexscaves/client/render"
                    + "/entity/QuarrySmasherRenderer;TEXTURE_GLOW:Lnet/minecraft/resources/ResourceLocation;",
                    opcode = Opcodes.GETSTATIC, remap = false))
    private ResourceLocation aacore$glow(ResourceLocation vanilla,
                                         @Local(argsOnly = true) QuarrySmasherEntity entity) {
        // Same rule as the body: only a variant with a non-empty id replaces the glow texture,
        // using its "glow" key.
        SmasherVariant variant = SmasherVariants.of(entity);
        return variant.id().isEmpty() ? vanilla : variant.texture("glow");
    }

    @ModifyExpressionValue(method = "render", remap = false,
            at = @At(value = "FIELD", target = "Lcom/github/alexmodguy/alexscaves/client/render"
                    + "/entity/QuarrySmasherRenderer;TEXTURE_BOUNDROID:Lnet/minecraft/resources/ResourceLocation;",
                    opcode = Opcodes.GETSTATIC, remap = false))
    private ResourceLocation aacore$hammer(ResourceLocation vanilla,
                                           @Local(argsOnly = true) QuarrySmasherEntity entity) {
        // The hammer swap replaces the read of TEXTURE_BOUNDROID, so it applies wherever render
        // reads that field, using the variant's "hammer" key.
        SmasherVariant variant = SmasherVariants.of(entity);
        return variant.id().isEmpty() ? vanilla : variant.texture("hammer");
    }

    /** Modes 2 and above draw no body. */
    @WrapOperation(method = "render", remap = false,
            at = @At(value = "INVOKE", target = "Lcom/github/alexmodguy/alexscaves/client/model/"
                    + "QuarrySmasherModel;m_7695_(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/"
                    + "mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", remap = false))
    private void aacore$noBody(QuarrySmasherModel model, PoseStack pose, VertexConsumer buffer,
                               int packedLight, int packedOverlay, float red, float green,
                               float blue, float alpha, Operation<Void> original,
                               @Local(argsOnly = true) QuarrySmasherEntity entity) {
        // Skipping the call draws no body but leaves the rest of render running. Modes below 2
        // include 0, 1 and any negative value.
        if (((QuarryMode) entity).aacore$mode() < 2) {
            original.call(model, pose, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    /** Modes 1 and 2 draw no weight. */
    @WrapOperation(method = "render", remap = false,
            at = @At(value = "INVOKE", target = "Lcom/github/alexmodguy/alexscaves/client/model/"
                    + "BoundroidModel;m_7695_(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/"
                    + "mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", remap = false))
    private void aacore$noWeight(BoundroidModel model, PoseStack pose, VertexConsumer buffer,
                                 int packedLight, int packedOverlay, float red, float green,
                                 float blue, float alpha, Operation<Void> original,
                                 @Local(argsOnly = true) QuarrySmasherEntity entity) {
        int mode = ((QuarryMode) entity).aacore$mode();
        // Mode 0, negative modes and modes of 3 and above still draw the weight, so for mode 3 the
        // weight appears without a body.
        if (mode != 1 && mode != 2) {
            original.call(model, pose, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    /**
     * Only mode 0 draws the chain; when a line segment is known, the chain is
     * drawn along it instead of the vanilla span.
     */
    @WrapOperation(method = "render", remap = false,
            at = @At(value = "INVOKE", target = "Lcom/github/alexmodguy/alexscaves/client/"
                    + "render/entity/BoundroidWinchRenderer;renderChain(Lnet/minecraft/world/"
                    + "phys/Vec3;Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/"
                    + "vertex/VertexConsumer;II)V", remap = false))
    private void aacore$oneChain(Vec3 offsetFrom, PoseStack pose, VertexConsumer buffer,
                                 int packedLight, int packedOverlay, Operation<Void> original,
                                 @Local(argsOnly = true) QuarrySmasherEntity entity,
                                 @Local(argsOnly = true, ordinal = 1) float partialTick) {
        // Any mode of 1 or more drops the chain before QuarryLine is consulted, so only mode 0 or
        // below reaches the segment lookup.
        if (((QuarryMode) entity).aacore$mode() >= 1) {
            return;
        }
        Vec3[] realLine = QuarryLine.segment(entity, partialTick);
        // A null segment falls back to the stock chain with the stock offset and pose, unchanged.
        if (realLine == null) {
            original.call(offsetFrom, pose, buffer, packedLight, packedOverlay);
            return;
        }

        /* shift from where vanilla anchors the chain to the segment's lower end */
        Vec3 base = entity.m_20318_(partialTick);
        // vanillaChain is where the stock call anchors the chain relative to base: the head part's
        // point minus base, lifted by 0.75 on y.
        Vec3 vanillaChain = entity.headPart.m_20318_(partialTick).m_82546_(base)
                .m_82520_(0.0, 0.75, 0.0);
        // ownChain is the segment's lower end, realLine[1], relative to the same base. Both
        // vectors share an origin, so their difference is the shift needed.
        Vec3 ownChain = realLine[1].m_82546_(base);

        // The push here and the pop after the call keep the translation from leaking into whatever
        // render draws afterwards.
        pose.m_85836_();
        // Moving the pose by ownChain minus vanillaChain puts the stock anchor on the segment's
        // end. For example, a vanilla anchor at (0, 3.75, 0) and a segment end at (0, 1, 0) give a
        // shift of (0, -2.75, 0).
        pose.m_85837_(ownChain.f_82479_ - vanillaChain.f_82479_,
                ownChain.f_82480_ - vanillaChain.f_82480_,
                ownChain.f_82481_ - vanillaChain.f_82481_);
        // The offset handed to the chain call is the upper end minus the lower end, so the chain
        // spans from realLine[1] to realLine[0] instead of the stock span.
        original.call(realLine[0].m_82546_(realLine[1]), pose, buffer, packedLight,
                packedOverlay);
        pose.m_85849_();
    }

    /** keeps rendering while the bounding box is in view or within 48 blocks of the camera */
    @Inject(method = "shouldRender", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$wholeChain(QuarrySmasherEntity entity, Frustum frustum,
                                   double camX, double camY, double camZ,
                                   CallbackInfoReturnable<Boolean> cir) {
        // A true from the stock check is kept as is; this hook only ever turns false into true,
        // never the reverse.
        if (cir.getReturnValueZ()) {
            return;
        }
        AABB box = entity.m_6921_();
        // 2304 is 48 squared, so the box-to-camera test compares squared distance. Either the
        // frustum check or that distance is enough to keep the entity rendered.
        if (frustum.m_113029_(box) || box.m_272282_(new Vec3(camX, camY, camZ)) <= 2304.0) {
            cir.setReturnValue(true);
        }
    }
}
