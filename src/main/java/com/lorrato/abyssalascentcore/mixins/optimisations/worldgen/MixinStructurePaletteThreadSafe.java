/*
 * Replaces the map in a StructureTemplate.Palette's f_74646_ field with a ConcurrentHashMap once
 * construction finishes, so several threads can read and write that map at once.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.worldgen;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureTemplate.Palette.class)
public abstract class MixinStructurePaletteThreadSafe {

    @Final
    @Mutable
    @Shadow
    private Map<Block, List<StructureTemplate.StructureBlockInfo>> f_74646_;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void aacore$threadSafeCache(CallbackInfo ci) {
        // This runs at the constructor's tail, so any map the constructor stored here is discarded
        // and the replacement starts empty.
        this.f_74646_ = new ConcurrentHashMap<>();
    }
}
