/*
 * Injects at the head of StructureTemplate.placeInWorld. It passes the template and its placement
 * settings to TemplateLoot.addProcessor before the original method uses those settings to place
 * any blocks.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.mine.TemplateLoot;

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
 * Hands every structure template placement's settings to {@link TemplateLoot#addProcessor(StructureTemplate, StructurePlaceSettings)} before the template is placed.
 */
@Mixin(StructureTemplate.class)
public abstract class MixinStructureTemplateLoot {

    /**
     * HEAD ordering matters: whatever TemplateLoot changes in settings is in place before the
     * original method reads them for this placement.
     */
    @Inject(method = "placeInWorld", at = @At("HEAD"))
    private void aacore$fill(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags, CallbackInfoReturnable<Boolean> cir) {
        // The template instance is passed along with the settings. The template manager mixin
        // hands the same kind of instance to TemplateLoot.note, together with its id.
        TemplateLoot.addProcessor((StructureTemplate) (Object) this, settings);
    }
}
