/*
 * Reads and replaces the validBlocks set of a BlockEntityType through a cast to this interface.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BlockEntityType.class)
public interface BlockEntityTypeAccessor {
    @Accessor("validBlocks")
    Set<Block> aacore$getValidBlocks();

    @Mutable
    @Accessor("validBlocks")
    void aacore$setValidBlocks(Set<Block> blocks);
}
