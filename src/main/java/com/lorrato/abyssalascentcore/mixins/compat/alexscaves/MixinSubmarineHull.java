/*
 * Reworks damage to the submarine by cancelling the incoming m_6469_ call at its head and
 * replaying it on the same entity with a new amount, so the replayed call must skip this handler.
 * The aacore$passing flag does that: it is set only around the inner calls and cleared in a
 * finally block. Per-attacker state (last attacker id and the f_19797_ value of its hit) persists
 * on the instance between calls. SubmarineAlert reads the damage taken before the hit, and
 * SubmarineAlert.hit gets that value after the replay so it can compare.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerRetreat;
import com.lorrato.abyssalascentcore.compat.submarine.SquidLatch;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineAlert;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineUpgrades;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Toughens the submarine hull. Ordinary damage is divided by three (by six with a
 * reinforced hull), the same attacker cannot land another hit within the cooldown,
 * and a hullbreaker strikes in fixed stages.
 */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity", remap = false)
public abstract class MixinSubmarineHull {

    /**
     * Window in f_19797_ units: if the same attacker hits at 100 and again at 109 the second hit
     * is refused, while a hit at 110 goes through.
     */
    @Unique
    private static final int HIT_COOLDOWN = 10;

    /**
     * Each hullbreaker stage passes this fixed amount, whatever amount came in.
     */
    @Unique
    private static final float STAGE = 10.0F;

    @Unique
    private static final ResourceLocation HULLBREAKER = new ResourceLocation("alexscaves", "hullbreaker");

    /**
     * -1 means no attacker recorded yet; real ids from m_19879_ are compared against it.
     */
    @Unique
    private int aacore$lastAttacker = -1;

    /**
     * Starts far in the past so the first hit can never fall inside the cooldown window.
     */
    @Unique
    private int aacore$lastHitTick = -1073741824;

    /**
     * While true, calls into m_6469_ pass straight to the stock code with the amount this handler
     * chose.
     */
    @Unique
    private boolean aacore$passing;

    @Inject(method = "m_6469_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$hull(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Damage sent while SquidLatch.draining is set also applies unchanged.
        if (aacore$passing || SquidLatch.draining) return;
        SubmarineEntity sub = (SubmarineEntity) (Object) this;
        // When the level's f_46443_ flag is set, the hit is refused and reports false.
        if (sub.m_9236_().f_46443_) {
            cir.setReturnValue(false);
            return;
        }
        // Damage in this tag skips division, cooldown and staging alike.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return;
        Entity attacker = source.m_7639_();

        // A source with no attacker is never subject to the cooldown and records nothing.
        if (attacker != null) {
            if (attacker.m_19879_() == aacore$lastAttacker
                    && sub.f_19797_ - aacore$lastHitTick < HIT_COOLDOWN) {
                cir.setReturnValue(false);
                return;
            }
            aacore$lastAttacker = attacker.m_19879_();
            aacore$lastHitTick = sub.f_19797_;
        }

        double before = SubmarineAlert.taken((SubmarineHullAccessor) sub);

        aacore$passing = true;
        try {
            boolean rein = SubmarineUpgrades.has(sub, SubmarineUpgrades.Upgrade.HULL);
            boolean hit;
            // The hullbreaker is recognised by its registry key, not by class.
            if (attacker != null
                    && HULLBREAKER.equals(ForgeRegistries.ENTITY_TYPES.getKey(attacker.m_6095_()))) {
                // Read before the stages land, because once m_213877_ reports true the rider can
                // no longer be taken from the submarine.
                Entity rider = sub.m_146895_();
                hit = sub.m_6469_(source, STAGE);
                // Without the reinforced hull a hullbreaker lands a second stage at once.
                if (!rein && !sub.m_213877_()) sub.m_6469_(source, STAGE);
                // If the stages leave the hull where m_213877_ is true, a surviving living rider
                // gets a grace period; otherwise the hullbreaker retreats.
                if (sub.m_213877_()) {
                    if (attacker instanceof HullbreakerRetreat hb
                            && rider instanceof LivingEntity living && living.m_6084_()) {
                        hb.aacore$graceAfterBreak(sub, living);
                    }
                } else if (attacker instanceof HullbreakerRetreat hb) {
                    hb.aacore$retreatFrom(sub);
                }
            } else {
                // For example, 12 damage becomes 4, or 2 with the reinforced hull.
                hit = sub.m_6469_(source, amount / (rein ? 6f : 3f));
            }
            // Reports only the first stage's result, not the second.
            cir.setReturnValue(hit);
            SubmarineAlert.hit(sub, before);
        } finally {
            aacore$passing = false;
        }
    }
}
