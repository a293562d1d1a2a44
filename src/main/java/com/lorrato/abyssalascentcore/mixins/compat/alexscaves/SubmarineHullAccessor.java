/*
 * Exposes SubmarineEntity's private damageSustained field and its getDamageLevel method through a
 * cast of the entity to this interface.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Pseudo
@Mixin(
        targets = "com.github.alexmodguy.alexscaves.server.entity.item"
                + ".SubmarineEntity",
        remap = false)
public interface SubmarineHullAccessor {

    /**
     * Read-only access; no setter is generated for this field.
     */
    @Accessor(value = "damageSustained", remap = false)
    double aacore$getDamageSustained();

    @Invoker(value = "getDamageLevel", remap = false)
    int aacore$getDamageLevel();
}
