/*
 * Exposes get and set accessors for size on AC's HullbreakerPartEntity. @Pseudo lets the mixin
 * name a class that may be absent, and remap = false keeps the name size as written.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import net.minecraft.world.entity.EntityDimensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Reads and writes the `size` field of AC's `HullbreakerPartEntity`.
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerPartEntity", remap = false)
public interface HullbreakerPartAccessor {
    @Accessor(value = "size", remap = false)
    EntityDimensions aacore$getSize();

    @Accessor(value = "size", remap = false)
    void aacore$setSize(EntityDimensions dims);
}
