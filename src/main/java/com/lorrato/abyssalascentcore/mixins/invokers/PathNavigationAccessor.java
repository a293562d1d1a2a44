/*
 * Reads the level field of a PathNavigation through a cast to this interface.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PathNavigation.class)
public interface PathNavigationAccessor {
    @Accessor("level")
    Level aacore$level();
}
