/*
 * Intercepts each m_6596_ call that initializeWaystone or loadBackingWaystone makes on a waystone
 * block entity. When m_58904_ yields a Level, it calls that level's m_151543_ with the position
 * from m_58899_, so the original m_6596_ body does not run.
 */
package com.lorrato.abyssalascentcore.mixins.compat.waystones;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.blay09.mods.waystones.block.entity.WaystoneBlockEntityBase;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * During waystone setup, only marks the block entity changed on its level instead of
 * calling its full setChanged; without a level the original call still runs.
 */
@Mixin(value = WaystoneBlockEntityBase.class, remap = false)
public abstract class MixinWaystoneSetupNoNeighbourUpdate {

    /**
     * require = 0 lets loading continue even if neither method contains the targeted call.
     */
    @WrapOperation(
            method = {"initializeWaystone", "loadBackingWaystone"},
            at = @At(value = "INVOKE",
                    target = "Lnet/blay09/mods/waystones/block/entity/WaystoneBlockEntityBase;"
                            + "m_6596_()V",
                    remap = false),
            remap = false,
            require = 0)
    private void aacore$markChangedOnly(WaystoneBlockEntityBase waystone,
            Operation<Void> original) {
        Level level = waystone.m_58904_();
        // A block entity without a level has nothing to call m_151543_ on, so the original call is
        // kept in that case.
        if (level == null) {
            original.call(waystone);
            return;
        }
        level.m_151543_(waystone.m_58899_());
    }
}
