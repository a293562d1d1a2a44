/*
 * Runs at the start of every structure attempt. For noise-based generators whose settings match
 * the abyssal sea test, it cancels some attempts by returning false. Ruined portals are always
 * refused, and a shipwreck is kept only when a hash of the seed and chunk position lands in one
 * bucket of six. Other generators, other settings and entries without a resolvable key fall
 * through to vanilla placement.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// In the abyssal sea dimension ruined portals are not generated and
// shipwrecks are thinned out.
@Mixin(ChunkGenerator.class)
public abstract class MixinChunkGeneratorAbyssalSeaStructures {

    /**
     * The settings' default block must have exactly this registry key for the dimension to match.
     * A block registered under any other id fails the test.
     */
    private static final ResourceLocation ABYSSMARINE = new ResourceLocation("alexscaves", "abyssmarine");
    // Only one in this many shipwreck attempts is kept.
    private static final int SHIPWRECK_ONE_IN = 6;

    @Inject(method = "tryGenerateStructure", at = @At("HEAD"), cancellable = true)
    private void aacore$noRuinedPortals(StructureSet.StructureSelectionEntry structureSet,
                                         StructureManager structureManager, RegistryAccess registryAccess,
                                         RandomState random, StructureTemplateManager structureTemplateManager,
                                         long seed, ChunkAccess chunk, ChunkPos chunkPos,
                                         SectionPos sectionPos, CallbackInfoReturnable<Boolean> cir) {
        // Only noise-based generators carry the settings the test reads, so any other generator
        // returns with the callback untouched.
        if ((Object) this instanceof NoiseBasedChunkGenerator cg) {
            NoiseGeneratorSettings settings = cg.m_224341_().m_203334_();
            // The dimension is recognised by its sea level and default block.
            if (settings.f_64439_().f_158688_() == 0
                    && ABYSSMARINE.equals(ForgeRegistries.BLOCKS.getKey(settings.f_64440_().m_60734_()))) {
                // A structure held without a resource key gives an empty Optional and is left to
                // vanilla, because its path cannot be checked.
                Optional<ResourceKey<Structure>> resolved = structureSet.f_210026_().m_203543_();
                if (!resolved.isEmpty()) {
                    ResourceLocation id = resolved.get().m_135782_();
                    if (id.m_135815_().startsWith("ruined_portal")) {
                        // Setting a return value on the cancellable callback ends the method at
                        // its head, so no part of the portal attempt runs.
                        cir.setReturnValue(false);
                    } else if (id.m_135815_().startsWith("shipwreck")) {
                        // Deterministic per-chunk roll from the seed and chunk position.
                        long h = seed ^ chunkPos.m_45588_() * -7046029254386353131L;
                        // Multiplication binds before XOR, so h starts as seed ^ (position value *
                        // constant). Folding the high half down mixes those bits into the low bits
                        // that the modulus reads.
                        h ^= h >>> 31;
                        // floorMod keeps the remainder in 0..5 even for negative h. For example, h
                        // = -7 gives 5, so that chunk loses its shipwreck. Only remainder 0 lets
                        // the attempt continue.
                        if (Math.floorMod(h, (long) SHIPWRECK_ONE_IN) != 0) {
                            cir.setReturnValue(false);
                        }
                    }
                }
            }
        }
    }
}
