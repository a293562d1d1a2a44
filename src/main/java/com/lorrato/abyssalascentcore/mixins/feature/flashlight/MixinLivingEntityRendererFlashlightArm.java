/*
 * Hooks the living-entity renderer right after the model's setupAnim call and, for a player drawn
 * with a PlayerModel, overwrites the pose of whichever arm holds an UnderwaterFlashlightItem. The
 * main-hand check raises the arm returned by m_5737_, and the off-hand check raises its opposite
 * through m_20828_, so holding two flashlights raises both arms. Both checks go through the shared
 * aacore$raise, which writes the arm's rotation and then copies it onto the matching sleeve part.
 */
package com.lorrato.abyssalascentcore.mixins.feature.flashlight;

import com.lorrato.abyssalascentcore.items.UnderwaterFlashlightItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the handheld flashlight is out, pull the holding arm up so it points
 * where the head looks. Runs right after the model sets up its animation, so
 * the pose set here is the one that gets drawn.
 *
 * <p>Skipped while the player is visually swimming or sitting in a submarine.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class MixinLivingEntityRendererFlashlightArm {
    /**
     * Shadow of the renderer's model; it is only used when it is a PlayerModel, so any other model
     * passes through untouched.
     */
    @Shadow
    protected EntityModel<?> f_115290_;

    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", shift = At.Shift.AFTER,
                    target = "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V"))
    private void aacore$flashlightOverhead(LivingEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, CallbackInfo ci) {
        if (!(entity instanceof Player player) || !(f_115290_ instanceof PlayerModel<?> playerModel)) return;
        if (player.m_6067_() || UnderwaterFlashlightItem.inSubmarine(player)) return;

        // The main hand always maps to this arm and the off hand to its opposite, so a player with
        // m_5737_ set to the left side gets the left arm raised for a main-hand flashlight.
        HumanoidArm main = player.m_5737_();
        if (player.m_21205_().m_41720_() instanceof UnderwaterFlashlightItem) {
            aacore$raise(playerModel, main);
        }
        if (player.m_21206_().m_41720_() instanceof UnderwaterFlashlightItem) {
            aacore$raise(playerModel, main.m_20828_());
        }
    }

    /** Raise one arm forward, following the head's pitch and yaw, and copy the pose to its sleeve. */
    @Unique
    private static void aacore$raise(PlayerModel<?> model, HumanoidArm arm) {
        boolean right = arm == HumanoidArm.RIGHT;
        ModelPart part = right ? model.f_102811_ : model.f_102812_;
        // -1.5707964F is -π/2 radians, a quarter turn; adding the head's value in the same field
        // makes the arm follow it, so a head value of 0.3 gives about -1.27.
        part.f_104203_ = -1.5707964F + model.f_102808_.f_104203_;
        // A fixed 0.1 offset with opposite signs for the two sides, added to the head's value of
        // the same field.
        part.f_104204_ = (right ? -0.1f : 0.1f) + model.f_102808_.f_104204_;
        // Cleared so whatever setupAnim left in this field does not carry into the raised pose.
        part.f_104205_ = 0.0f;
        (right ? model.f_103375_ : model.f_103374_).m_104315_(part);
    }
}
