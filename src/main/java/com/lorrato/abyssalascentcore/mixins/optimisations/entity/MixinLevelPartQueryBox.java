/*
 * Sets PartQueryBox to the queried box around the part lookup of Level's entity queries by box,
 * and clears it afterwards, so MixinServerLevelPartGrid's getPartEntities can narrow the parts to
 * those near that box.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.compat.performance.PartQueryBox;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Collection;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Level.class)
public abstract class MixinLevelPartQueryBox {

    @WrapOperation(method = {
            "getEntities(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;",
            "getEntities(Lnet/minecraft/world/level/entity/EntityTypeTest;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;Ljava/util/List;I)V"},
            at = @At(value = "INVOKE", remap = false,
                    target = "Lnet/minecraft/world/level/Level;getPartEntities()Ljava/util/Collection;"))
    private Collection<PartEntity<?>> aacore$partQueryBox(Level level, Operation<Collection<PartEntity<?>>> original,
                                                          @Local(argsOnly = true) AABB box) {
        PartQueryBox.set(box);
        try {
            return original.call(level);
        } finally {
            PartQueryBox.set(null);
        }
    }
}
