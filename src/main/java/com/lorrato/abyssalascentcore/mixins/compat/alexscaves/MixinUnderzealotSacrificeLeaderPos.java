/*
 * Wraps the call in the sacrifice goal's m_8037_ that asks the leader for its last sacrifice
 * position. The real call always runs first, and only a null answer is replaced by the goal's own
 * center field. Code after the call therefore never sees null from this source unless center is
 * null too.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * When the leader has no last sacrifice spot, the goal falls back to its
 * own center.
 */
@Pseudo
@Mixin(
        targets = "com.github.alexmodguy.alexscaves.server.entity.ai"
                + ".UnderzealotSacrificeGoal",
        remap = false)
public abstract class MixinUnderzealotSacrificeLeaderPos {

    /**
     * Bound to the goal's private center field, so each read sees its value at that moment.
     */
    @Shadow(remap = false)
    private BlockPos center;

    @WrapOperation(
            method = "m_8037_",
            remap = false,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lcom/github/alexmodguy/alexscaves/server/"
                            + "entity/living/UnderzealotEntity;"
                            + "getLastSacrificePos()Lnet/minecraft/core/BlockPos;"))
    private BlockPos aacore$leaderSpotOrOwn(
            UnderzealotEntity leader,
            Operation<BlockPos> original) {
        BlockPos spot = original.call(leader);
        // Example: a leader with a recorded spot keeps it unchanged, while a leader answering null
        // makes the caller act on center instead.
        return spot != null ? spot : this.center;
    }
}
