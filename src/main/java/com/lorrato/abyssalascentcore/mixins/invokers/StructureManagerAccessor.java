/*
 * Reads the WorldOptions held by a StructureManager, which gives access to values such as the
 * world seed.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.WorldOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(StructureManager.class)
public interface StructureManagerAccessor {
    @Accessor("worldOptions")
    WorldOptions aacore$worldOptions();
}
