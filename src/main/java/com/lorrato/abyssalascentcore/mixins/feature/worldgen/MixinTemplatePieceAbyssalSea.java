/*
 * Edits the placement settings of sunken city pieces just before they post-process in the
 * ABYSSAL_SEA level. Each call changes the shared f_73657_ settings in place. It calls
 * m_163782_(false), swaps any ProtectedBlockProcessor for the one built on the
 * sunken_city_protected block tag, adds a VoidWaterProcessor if none is present, and adds
 * FloodProcessor.INSTANCE to "lower" pieces. Every addition is guarded by a contains or type
 * check, so repeated post-processing of the same piece does not stack duplicate processors.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.util.PackLevels;
import com.lorrato.abyssalascentcore.worldgen.processor.FloodProcessor;
import com.lorrato.abyssalascentcore.worldgen.processor.VoidWaterProcessor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.ProtectedBlockProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Class identity compared as string: Cataclysm's sunken city piece is matched by its class name. */
@Mixin(TemplateStructurePiece.class)
public abstract class MixinTemplatePieceAbyssalSea {

    /**
     * These are the piece's own placement settings, so edits made here persist across every later
     * postProcess call on this piece.
     */
    @Shadow protected StructurePlaceSettings f_73657_;

    /**
     * This is the piece's template name. It may be null, and the "lower" check tests for null
     * before calling contains.
     */
    @Shadow @Final protected String f_163658_;

    /**
     * A single shared instance is always added, so the contains check can recognise it on later
     * calls and the swap happens only once per piece.
     */
    private static final ProtectedBlockProcessor PROTECTED =
            new ProtectedBlockProcessor(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("abyssal_ascent", "sunken_city_protected")));

    /**
     * This is the binary name with $ for the nested Piece class, which is the form
     * getClass().getName() returns.
     */
    private static final String SUNKEN_CITY_PIECE = "com.github.L_Ender.cataclysm.structures.Sunken_City_Structure$Piece";

    /**
     * HEAD makes the processor list final before the original postProcess places the template into
     * this chunk's box.
     */
    @Inject(method = "postProcess", at = @At("HEAD"))
    private void aacore$sunken(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox box,
                               ChunkPos chunk, BlockPos pivot, CallbackInfo ci) {
        // Both checks must pass. Any other level, or any other class (including a subclass of
        // Piece, since the name must match exactly), leaves the settings untouched.
        if (level.m_6018_().m_46472_() != PackLevels.ABYSSAL_SEA || !this.getClass().getName().equals(SUNKEN_CITY_PIECE)) return;
        this.f_73657_.m_163782_(false);
        // If the shared instance is already in the list, nothing changes here. Otherwise every
        // other ProtectedBlockProcessor is removed first, so the tag-based one is the only
        // protection processor left.
        if (!this.f_73657_.m_74411_().contains(PROTECTED)) {
            this.f_73657_.m_74411_().removeIf(p -> p instanceof ProtectedBlockProcessor);
            this.f_73657_.m_74383_(PROTECTED);
        }
        // The check is by type, so a piece keeps the first VoidWaterProcessor it has. A new one is
        // built from this piece's m_73547_() value.
        if (this.f_73657_.m_74411_().stream().noneMatch(p -> p instanceof VoidWaterProcessor))
            this.f_73657_.m_74383_(new VoidWaterProcessor(((StructurePiece) (Object) this).m_73547_()));
        // Adds the flood to "lower" pieces whose processors don't have it yet.
        if (this.f_163658_ != null && this.f_163658_.contains("lower") && !this.f_73657_.m_74411_().contains(FloodProcessor.INSTANCE))
            this.f_73657_.m_74383_(FloodProcessor.INSTANCE);
    }
}
