/*
 * Wraps the BlockPos.m_121930_ search inside the target's m_8107_ and asks RepelScan.mayContain
 * first, passing the entity's level and the same origin, radius and depth. If mayContain returns
 * true, the original search runs with the untouched predicate. If it returns false, the search is
 * skipped and an empty Optional is returned, which the caller treats as no match found.
 */
package com.lorrato.abyssalascentcore.mixins.compat.undergarden;

import com.lorrato.abyssalascentcore.compat.undergarden.RepelScan;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** Skips the rotspawn's block search when RepelScan rules out a match in the area. */
@Pseudo
@Mixin(
        targets = "quek.undergarden.entity.rotspawn.RotspawnMonster",
        remap = false)
public abstract class MixinRotspawnMonsterRepelScan {

    @WrapOperation(
            method = "m_8107_",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/core/BlockPos;m_121930_(Lnet/minecraft/core/BlockPos;IILjava/util/function/Predicate;)Ljava/util/Optional;",
                    remap = false),
            remap = false,
            require = 0
    )
    private Optional<BlockPos> aacore$searchIfPossible(
            BlockPos origin, int radius, int depth,
            Predicate<BlockPos> test,
            Operation<Optional<BlockPos>> original) {
        // The cast works because at runtime this object is the target entity.
        Entity self = (Entity) (Object) this;
        // mayContain must only return false when the predicate could not match anything in the
        // searched area, or the entity loses real results; a true answer costs one extra check
        // before the full search.
        return RepelScan.mayContain(self.m_9236_(), origin, radius, depth)
                ? original.call(origin, radius, depth, test)
                : Optional.<BlockPos>empty();
    }
}
