/*
 * Wraps the m_141937_ calls on WorldGenLevel inside AcidPitStructurePiece's m_213694_. In the
 * RADMAGSTORIC_ZONE level the pit's code receives a value KEEP higher; other levels get the
 * original value.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.util.PackLevels;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.WorldGenLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/// In the Radmagstoric Zone, an AC acid pit sees the minimum build height raised by `KEEP` blocks.
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.level.structure.piece.AcidPitStructurePiece", remap = false)
public abstract class MixinAcidPitFloor {

    /**
     * KEEP is added to the original result; for example, -64 becomes -56.
     */
    @Unique private static final int KEEP = 8;

    @WrapOperation(
        method = "m_213694_",
        remap = false,
        at = @At(value = "INVOKE", remap = false, target = "Lnet/minecraft/world/level/WorldGenLevel;m_141937_()I")
    )
    private int aacore$raisedBottom(WorldGenLevel level, Operation<Integer> original) {
        int bottom = original.call(level);
        // The level key is read through m_6018_ on every wrapped call and compared with equals.
        if (level.m_6018_().m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE)) {
            return bottom + KEEP;
        }
        return bottom;
    }
}
