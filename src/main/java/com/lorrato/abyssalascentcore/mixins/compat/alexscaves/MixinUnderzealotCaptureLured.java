/*
 * Hooks the head of the capture goal's m_8036_ so that an underzealot marked by VesperLure picks a
 * Vesper sacrifice itself. It writes the shadowed sacrifice field and answers true, which starts
 * the goal. In every other case it falls through to the stock check.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.lorrato.abyssalascentcore.compat.alexscaves.VesperLure;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a lured underzealot, when free to capture, take the nearest visible, living
 * Vesper within reach as its sacrifice and start the goal at once.
 */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.ai.UnderzealotCaptureSacrificeGoal", remap = false)
public abstract class MixinUnderzealotCaptureLured {

    /**
     * Search radius in blocks, as the amount the entity's bounding box is inflated by.
     */
    private static final double REACH = 20.0D;

    @Shadow(remap = false)
    private UnderzealotEntity entity;
    @Shadow(remap = false)
    private LivingEntity sacrifice;

    @Shadow(remap = false)
    protected abstract boolean isValidSacrifice(LivingEntity target);

    /**
     * Runs before the stock start check, so the lured choice takes priority.
     */
    @Inject(method = "m_8036_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$lured(CallbackInfoReturnable<Boolean> cir) {
        // Only a lured underzealot goes after Vespers.
        if (!VesperLure.lured(entity)) return;

        // The same conditions that block a capture: already carrying, following a pack, or still
        // on the sacrifice cooldown.
        if (!entity.isCarrying() && !entity.isPackFollower() && entity.sacrificeCooldown <= 0) {
            // Candidates must be Vespers that pass m_6084_, the goal's own isValidSacrifice and
            // m_142582_; among them the one with the smallest m_20280_ value is taken.
            Optional<LivingEntity> vesper = entity.m_9236_().m_6443_(
                    LivingEntity.class,
                    entity.m_20191_().m_82400_(REACH),
                    candidate -> VesperLure.isVesper(candidate)
                            && candidate.m_6084_()
                            && isValidSacrifice(candidate)
                            && entity.m_142582_(candidate))
                    .stream()
                    .min(Comparator.comparingDouble(entity::m_20280_));

            // With no candidate, nothing is set and the stock check decides.
            if (!vesper.isEmpty()) {
                sacrifice = vesper.get();
                cir.setReturnValue(true);
            }
        }
    }
}
