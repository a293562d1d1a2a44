/*
 * After a structure's generate call returns, asks MineTreasure whether the start is a mine, and if
 * so rebuilds it. Its pieces are copied into a list, MineShaft.deepen and then MineTreasure.ensure
 * work on that list, and a new start replaces the returned one. The new start is built from three
 * values of the old start and the edited pieces. Starts that are not mines are returned unchanged.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.mine.MineShaft;
import com.lorrato.abyssalascentcore.worldgen.mine.MineTreasure;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Mine structures are deepened and given their treasure after generation.
@Mixin(Structure.class)
public abstract class MixinStructureMineTreasure {

    @Inject(method = "generate", at = @At("RETURN"), cancellable = true)
    private void aacore$treasure(RegistryAccess registryAccess, ChunkGenerator chunkGenerator,
                                  BiomeSource biomeSource, RandomState random,
                                  StructureTemplateManager structureTemplateManager, long seed,
                                  ChunkPos chunkPos, int references, LevelHeightAccessor level,
                                  Predicate<Holder<Biome>> biomeAllowedOrNull,
                                  CallbackInfoReturnable<StructureStart> cir) {
        final StructureStart start = cir.getReturnValue();
        if (MineTreasure.isMine(start, registryAccess)) {
            // The pieces are copied into an ArrayList so both helpers work on a mutable list of
            // their own.
            final List<StructurePiece> pieces = new ArrayList<>(start.m_73602_());
            MineShaft.deepen(pieces, structureTemplateManager, chunkGenerator, random, level);
            // Treasure is ensured after deepening, so it sees the pieces that deepening left.
            MineTreasure.ensure(pieces, start, registryAccess, structureTemplateManager, seed);
            // The returned start is discarded, and its replacement carries the edited list in a
            // new PiecesContainer.
            cir.setReturnValue(new StructureStart(start.m_226861_(), start.m_163625_(), start.m_73608_(),
                new PiecesContainer(pieces)));
        }
    }
}
