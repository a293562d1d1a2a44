/*
 * Returns a StructureTemplate's palettes list. This is the template's own list rather than a copy,
 * so changes to it alter the template.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(StructureTemplate.class)
public interface StructureTemplateAccessor {
    @Accessor("palettes")
    List<StructureTemplate.Palette> aacore$palettes();
}
