/*
 * Shrinks the bake kujira's hitbox layout by scaling double literals inside its constructor and
 * its updatePosition method.
 */
package com.lorrato.abyssalascentcore.mixins.compat.mots;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Pseudo
@Mixin(targets = "com.cerbon.myths_of_the_sea.entity.custom.bake_kujira.BakeKujiraHitboxes", remap = false)
public abstract class MixinBakeKujiraHitboxes {

    @ModifyConstant(
            method = "<init>",
            remap = false,
            constant = {
                    @Constant(doubleValue = 1.0),
                    @Constant(doubleValue = 1.2),
                    @Constant(doubleValue = 7.0),
                    @Constant(doubleValue = 0.7),
                    @Constant(doubleValue = -0.25)
            }
    )
    private double aacore$smallerModel(double value) {
        // Every occurrence of a listed literal in the constructor is halved. For example, 7.0
        // becomes 3.5 and -0.25 becomes -0.125.
        return value * 0.5D;
    }

    @ModifyConstant(
            method = { "<init>", "updatePosition" },
            remap = false,
            constant = {
                    @Constant(doubleValue = -1.0),
                    @Constant(doubleValue = 2.0),
                    @Constant(doubleValue = 3.0)
            }
    )
    private double aacore$smallerCollision(double value) {
        // Listed literals are quartered wherever they appear in either method. For example, 2.0
        // becomes 0.5, 3.0 becomes 0.75 and -1.0 becomes -0.25.
        return value * 0.5D * 0.5D;
    }
}
