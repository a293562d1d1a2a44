/*
 * Gives DryStructures the final say on whether structure placement keeps liquids, by passing it
 * the value the vanilla settings would return.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.structures.DryStructures;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(StructurePlaceSettings.class)
public abstract class MixinStructurePlaceSettingsDry {

    // Whether liquids are kept is left to DryStructures while a start is placed.
    @ModifyReturnValue(method = "shouldKeepLiquids", at = @At("RETURN"))
    private boolean aacore$noWaterlogging(boolean keep) {
        // The vanilla answer is passed in on every query, for any settings object, not only during
        // a structure start.
        return DryStructures.keepLiquids(keep);
    }
}
