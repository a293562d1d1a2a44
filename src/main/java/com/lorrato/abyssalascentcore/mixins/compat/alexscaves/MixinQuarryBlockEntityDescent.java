/*
 * Extends the quarry's mining logic on the server side. When the torch search finishes, the frame
 * region is claimed, or the claim is released if the search failed. findMinableBlock is steered
 * toward sites outside blocked columns, with a floor-row fallback. The smasher search in tick is
 * widened, and smashers held by another quarry are filtered out. When the home box has nothing
 * left, QuarryDescent decides whether the quarry keeps working, and QuarryWake tracks whether it
 * is idle. The shadowed fields are the quarry's own, filled in by its original code before these
 * hooks read them.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryBlocked;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryCheck;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryClaims;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryDescent;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryDigSite;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryWake;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity", remap = false)
public abstract class MixinQuarryBlockEntityDescent implements QuarryCheck {

    @Shadow(remap = false) private AABB miningBox;
    @Shadow(remap = false) private int checkTimer;
    @Shadow(remap = false) private BlockPos bottomLeftTorch;
    @Shadow(remap = false) private BlockPos bottomRightTorch;
    @Shadow(remap = false) private BlockPos topLeftTorch;
    @Shadow(remap = false) private BlockPos topRightTorch;

    /**
     * This runs after the original searchForTorches, so the four torch fields already hold this
     * search's positions. Client levels are left alone.
     */
    @Inject(method = "searchForTorches", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$ownRegion(Level level, BlockPos corner, Direction facing,
                                  CallbackInfoReturnable<Boolean> cir) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (cir.getReturnValueZ()) {
            // The region is the smallest box holding both torch-pair boxes. For example, bottom
            // torches at (0,0,0) and (10,0,0) with top torches at (0,20,10) and (10,20,10) give x
            // 0..10, y 0..20 and z 0..10.
            AABB region = new AABB(bottomLeftTorch, bottomRightTorch)
                    .m_82367_(new AABB(topLeftTorch, topRightTorch));
            // If another claim blocks this one, a torch frame that was found is reported as not
            // found.
            if (!QuarryClaims.claim(serverLevel, corner, region)) {
                cir.setReturnValue(false);
            }
        } else {
            // A failed search drops any claim held for this corner.
            QuarryClaims.release(serverLevel, corner);
        }
    }

    @Override
    public void aacore$checkNow() {
        // This is the QuarryCheck hook: it writes -1 into the quarry's own checkTimer field.
        checkTimer = -1;
    }

    @Inject(method = "findMinableBlock", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$floorRow(Level level, double y, CallbackInfoReturnable<Optional<BlockPos>> cir) {
        // This branch only runs on the server once miningBox is set. It asks QuarryBlocked for the
        // columns blocked for this quarry's position.
        if (level instanceof ServerLevel serverLevel && miningBox != null) {
            BlockPos self = ((BlockEntity) (Object) this).m_58899_();
            Set<Long> heads = QuarryBlocked.blockedColumns(
                    serverLevel.m_46472_(), serverLevel.m_46472_(), self);
            if (!heads.isEmpty()) {
                // Casting y to int truncates toward zero: 12.7 becomes 12, and -3.5 becomes -3. A
                // null site replaces the original result with an empty Optional, which then falls
                // through to the floor-row search.
                BlockPos mine = QuarryDigSite.highest(serverLevel, miningBox, (int) y, heads);
                cir.setReturnValue(Optional.ofNullable(mine));
                if (mine != null) {
                    return; // a block outside the blocked columns was found
                }
            }
        }
        // This is reached on the client, with no blocked columns, or when no unblocked site was
        // found. Only an empty result is replaced by the floor row.
        if (cir.getReturnValue().isEmpty()) {
            Optional<BlockPos> dig = QuarryDigSite.floorRow(level, miningBox);
            if (dig.isPresent()) {
                cir.setReturnValue(dig);
            }
        }
    }

    // Search a much larger box for smashers, skipping those another quarry occupies.
    @WrapOperation(method = "tick", remap = false, at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraft/world/level/Level;m_45976_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"))
    private static List<?> aacore$findSmasherFar(Level level, Class<?> type, AABB box,
                                                 Operation<List<?>> original,
                                                 @Local(argsOnly = true) BlockPos self) {
        // The search box grows by 64 blocks on each horizontal side and 600 up and down, so a
        // 3-wide box becomes 131 wide and 1203 tall. Entities that are not smashers are kept;
        // smashers are dropped only when QuarryClaims says another quarry occupies them.
        List<?> found = original.call(level, type, box.m_82377_(64.0D, 600.0D, 64.0D));
        return found.stream()
                .filter(entity -> !(entity instanceof QuarrySmasherEntity smasher
                        && QuarryClaims.occupiedByOther(level, smasher, self)))
                .collect(Collectors.toList());
    }

    // When the home box yields nothing, let QuarryDescent decide whether the quarry
    // keeps working further down; while it works, report the quarry's own position.
    @WrapOperation(method = "tick", remap = false, at = @At(value = "INVOKE", remap = false,
            target = "Lcom/github/alexmodguy/alexscaves/server/block/blockentity/QuarryBlockEntity;"
                    + "findMinableBlock(Lnet/minecraft/world/level/Level;D)Ljava/util/Optional;"))
    private static Optional<BlockPos> aacore$descend(QuarryBlockEntity quarry, Level level, double yStart,
                                                     Operation<Optional<BlockPos>> original) {
        // The original call also goes through the findMinableBlock injection above, so the
        // blocked-column and floor-row logic has already run.
        Optional<BlockPos> block = original.call(quarry, level, yStart);

        if (level instanceof ServerLevel serverLevel) {
            // homeWork may replace the result. noteLive is called on every server call, whether or
            // not a block was found.
            block = QuarryDigSite.homeWork(serverLevel, quarry.m_58899_(), quarry.getMiningBox(), block);
            QuarryWake.noteLive(serverLevel, quarry.m_58899_(), quarry.getMiningBox());

            // A found block resets the state: the home box is marked as having blocks, the idle
            // mark is cleared, and the area below is preloaded.
            if (block.isPresent()) {
                QuarryDescent.homeHasBlocks(serverLevel, quarry.m_58899_(), quarry.getMiningBox());
                QuarryWake.unmarkIdle(serverLevel, quarry.m_58899_());
                QuarryDigSite.preloadBelow(serverLevel, quarry.m_58899_(), quarry.getMiningBox());
                return block;
            }
            // With nothing to mine at home, the descent state decides. WORKING returns the
            // quarry's own position so tick sees a target. IDLE registers the quarry as idle. Any
            // other state changes nothing and returns the empty result.
            QuarryDescent.State state = QuarryDescent.update(serverLevel, quarry.m_58899_(), quarry);
            switch (state) {
                case WORKING -> QuarryWake.unmarkIdle(serverLevel, quarry.m_58899_());
                case IDLE -> QuarryWake.markIdle(serverLevel, quarry.m_58899_(), quarry.getMiningBox());
                default -> { }
            }
            return state == QuarryDescent.State.WORKING ? Optional.of(quarry.m_58899_()) : block;
        }
        // On the client, the original result is returned untouched.
        return block;
    }
}
