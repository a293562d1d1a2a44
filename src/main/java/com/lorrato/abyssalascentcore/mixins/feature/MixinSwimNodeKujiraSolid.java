/*
 * Runs after the swim evaluator has typed a node. For a mob that BakeKujiraSize.is accepts, it
 * scans a box of positions starting at the node and turns the result into BLOCKED if
 * BakeKujiraSize.solidToIt accepts any of them. Extending NodeEvaluator gives access to the fields
 * read below.
 */
package com.lorrato.abyssalascentcore.mixins.feature;

import com.lorrato.abyssalascentcore.compat.creatures.BakeKujiraSize;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.SwimNodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** For a Bake Kujira, a swim node is blocked when any block within the mob's
 *  footprint at that node counts as solid to it. */
@Mixin(SwimNodeEvaluator.class)
public abstract class MixinSwimNodeKujiraSolid extends NodeEvaluator {

    @Inject(method = "getBlockPathType(Lnet/minecraft/world/level/BlockGetter;III)Lnet/minecraft/world/level/pathfinder/BlockPathTypes;",
            at = @At("RETURN"), cancellable = true)
    private void aacore$solidToKujira(BlockGetter level, int x, int y, int z,
                                      CallbackInfoReturnable<BlockPathTypes> cir) {
        // No scan when no mob is set, when the result is already BLOCKED, or when the mob fails
        // the test.
        if (this.f_77313_ == null
                || cir.getReturnValue() == BlockPathTypes.BLOCKED           // a wall is a wall
                || !BakeKujiraSize.is(this.f_77313_)) {
            return;
        }
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // The box spans f_77315_ by f_77316_ by f_77317_ positions from (x, y, z); for 3, 2, 3 it
        // checks up to 18 positions, x to x+2, y to y+1, z to z+2, stopping at the first solid
        // one.
        for (int i = x; i < x + this.f_77315_; i++) {
            for (int j = y; j < y + this.f_77316_; j++) {
                for (int k = z; k < z + this.f_77317_; k++) {
                    // One MutableBlockPos is reused: m_122178_ sets and returns it, so the same
                    // object reads the state and is passed to solidToIt.
                    if (BakeKujiraSize.solidToIt(level.m_8055_(at.m_122178_(i, j, k)), level, at)) {
                        cir.setReturnValue(BlockPathTypes.BLOCKED);
                        return;
                    }
                }
            }
        }
    }
}
