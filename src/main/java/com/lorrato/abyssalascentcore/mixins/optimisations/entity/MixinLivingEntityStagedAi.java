/*
 * Adds per-entity staged-AI storage to every LivingEntity through StagedCreatureAi.Holder, and
 * gates travel and entity pushing on StagedCreatureAi's decisions. The stage and its timestamp are
 * written together by aacore$setStage and read back through the holder methods. travel and
 * pushEntities are cancelled at their head whenever the matching skip check returns true.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.compat.prehistoric.StagedCreatureAi;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores the staged-AI state per entity and lets {@link StagedCreatureAi} skip
 * travel and entity pushing.
 */
@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityStagedAi implements StagedCreatureAi.Holder {

    /**
     * Starts at 0, the Java default, until aacore$setStage is first called.
     */
    @Unique
    private int aacore$stage;

    /**
     * Game time passed to the last aacore$setStage call; 0 until then.
     */
    @Unique
    private long aacore$stageAt;

    @Override
    public int aacore$stage() {
        return this.aacore$stage;
    }

    @Override
    public void aacore$setStage(int stage, long gameTime) {
        // Both fields are written in the same call, so the stage and the time it was entered
        // always belong together.
        this.aacore$stage = stage;
        this.aacore$stageAt = gameTime;
    }

    @Override
    public long aacore$stageAt() {
        return this.aacore$stageAt;
    }

    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void aacore$restWhileStill(Vec3 travelVector, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole travel body for this tick.
        if (StagedCreatureAi.skipTravel((LivingEntity) (Object) this)) {
            ci.cancel();
        }
    }

    @Inject(method = "pushEntities", at = @At("HEAD"), cancellable = true)
    private void aacore$pushLessOften(CallbackInfo ci) {
        if (StagedCreatureAi.skipPush((LivingEntity) (Object) this)) {
            ci.cancel();
        }
    }
}
