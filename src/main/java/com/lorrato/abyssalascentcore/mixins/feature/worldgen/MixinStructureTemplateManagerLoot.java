/*
 * Watches StructureTemplateManager.get by id. Each time it yields a template, it passes that
 * template instance and the id it was requested under to TemplateLoot.note.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.mine.TemplateLoot;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the id of each structure template as the template manager resolves it, for {@link TemplateLoot}.
 */
@Mixin(StructureTemplateManager.class)
public abstract class MixinStructureTemplateManagerLoot {

    /**
     * The full descriptor selects the get overload that takes a ResourceLocation and returns an
     * Optional. RETURN lets the hook see the resolved result.
     */
    @Inject(method = "get(Lnet/minecraft/resources/ResourceLocation;)Ljava/util/Optional;", at = @At("RETURN"))
    private void aacore$noteLoot(ResourceLocation id, CallbackInfoReturnable<Optional<StructureTemplate>> cir) {
        // An empty Optional, for an id with no template, records nothing.
        cir.getReturnValue().ifPresent(template -> TemplateLoot.note(template, id));
    }
}
