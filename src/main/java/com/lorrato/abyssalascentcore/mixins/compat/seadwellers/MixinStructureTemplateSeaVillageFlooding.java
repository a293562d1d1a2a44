/*
 * Hands the placement settings of every structure template placement to SeaVillageFlooding.flood
 * before any block is placed.
 */
package com.lorrato.abyssalascentcore.mixins.compat.seadwellers;

import com.lorrato.abyssalascentcore.compat.structures.SeaVillageFlooding;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Targets the vanilla class directly, so it applies to all template placements, not only those of
 * Sea Dwellers.
 */
@Mixin(StructureTemplate.class)
public abstract class MixinStructureTemplateSeaVillageFlooding {

    @Inject(method = "placeInWorld", at = @At("HEAD"))
    private void aacore$flood(ServerLevelAccessor level, BlockPos offset,
                              BlockPos pivot, StructurePlaceSettings settings,
                              RandomSource random, int flags, CallbackInfoReturnable<Boolean> cir) {
        // Runs at the head, so any change flood makes to the settings is already in place when
        // placement reads them.
        SeaVillageFlooding.flood(settings);
    }
}
