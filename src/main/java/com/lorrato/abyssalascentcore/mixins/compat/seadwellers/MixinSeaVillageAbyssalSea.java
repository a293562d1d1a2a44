/*
 * Changes Sea Dwellers' village spawn feature when it runs in the Abyssal Sea. A HEAD injection
 * works out whether the run is in the sea and whether it is in the Glowing Fields, and it can
 * cancel the run. It stores both answers in thread-local flags. Wrappers around calls inside the
 * same method then read those flags to relax the dimension and block checks, to scale one random
 * roll, and to skip template placements near a sunken city. Outside the sea both flags are false,
 * so every wrapper passes through to the original call.
 */
package com.lorrato.abyssalascentcore.mixins.compat.seadwellers;

import com.lorrato.abyssalascentcore.compat.structures.SunkenCityClearance;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.lorrato.abyssalascentcore.worldgen.sea.AbyssalSea;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sea Dwellers' village spawn feature, opened to the Abyssal Sea: any dimension and ground block are accepted
 * there, villages come more often in the Glowing Fields, never in the wasteland or the abyssal chasm, and no
 * piece is placed near a sunken city.
 */
@Pseudo
@Mixin(targets = "net.mcreator.seadwellers.world.features.SeaVillageSpawnFeature", remap = false)
public abstract class MixinSeaVillageAbyssalSea {

    /** Whether the current run of the feature is in the Abyssal Sea; set at the head, read by the wrappers. */
    @Unique private static final ThreadLocal<Boolean> aacore$inSea = ThreadLocal.withInitial(() -> false);

    /** Whether the current run of the feature is in the sea's Glowing Fields. */
    @Unique private static final ThreadLocal<Boolean> aacore$inFields = ThreadLocal.withInitial(() -> false);

    /**
     * Biome key compared against the floor biome to set the Glowing Fields flag.
     */
    @Unique private static final ResourceKey<Biome> aacore$FIELDS =
            ResourceKey.m_135785_(Registries.f_256952_,
                    new ResourceLocation("abyssal_ascent", "glowing_fields"));

    /**
     * Biome key from another mod's namespace. A floor biome matching it cancels the run, just like
     * the wasteland.
     */
    @Unique private static final ResourceKey<Biome> aacore$CHASM =
            ResourceKey.m_135785_(Registries.f_256952_,
                    new ResourceLocation("alexscaves", "abyssal_chasm"));

    /** Divisor applied to the village roll in the Glowing Fields. */
    @Unique private static final int aacore$FIELDS_MORE = 5;

    /**
     * Each run overwrites both flags here before any wrapper reads them. Thread-locals keep runs
     * on different worldgen threads from seeing each other's flags.
     */
    @Inject(method = "m_142674_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$where(FeaturePlaceContext<?> context, CallbackInfoReturnable<Boolean> cir) {
        // The dimension is matched by key identity against PackLevels.ABYSSAL_SEA.
        boolean sea = context.m_159774_().m_6018_().m_46472_() == PackLevels.ABYSSAL_SEA;
        // The biome checks below use floor, which is built from the origin and the OCEAN_FLOOR_WG
        // heightmap at the origin's column, rather than the origin itself.
        BlockPos floor = context.m_159777_().m_175288_(context.m_159774_().m_6924_(
                Heightmap.Types.OCEAN_FLOOR_WG, context.m_159777_().m_123341_(), context.m_159777_().m_123343_()));
        aacore$inSea.set(sea);
        // Short-circuits, so the Fields biome is only looked up when the run is in the sea.
        aacore$inFields.set(sea && context.m_159774_().m_204166_(floor).m_203565_(aacore$FIELDS));
        // no villages in the sea's wasteland or the abyssal chasm
        if (sea && (context.m_159774_().m_204166_(floor).m_203565_(AbyssalSea.WASTELAND)
                || context.m_159774_().m_204166_(floor).m_203565_(aacore$CHASM))) {
            // Setting a return value on this cancellable injection ends the method at once with
            // false, so nothing is placed.
            cir.setReturnValue(false);
        }
    }

    @WrapOperation(method = "m_142674_", at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraft/util/RandomSource;m_188503_(I)I"), remap = false)
    private int aacore$moreInFields(RandomSource random, int bound, Operation<Integer> original) {
        // The original draw always happens, so the random sequence seen by later calls is
        // unchanged.
        int roll = original.call(random, bound);
        // in the Glowing Fields the village roll is scaled down so it passes more often
        return bound == 1_000_000 && aacore$inFields.get() ? roll / aacore$FIELDS_MORE : roll;
    }

    @WrapOperation(method = "m_142674_", at = @At(value = "INVOKE", remap = false,
            target = "Ljava/util/Set;contains(Ljava/lang/Object;)Z"), remap = false)
    private boolean aacore$seaToo(Set<?> dimensions, Object dimension, Operation<Boolean> original) {
        // Applies to each Set.contains call in the method. In the sea the original is not called
        // at all and the answer is true.
        return aacore$inSea.get() || original.call(dimensions, dimension);
    }

    @WrapOperation(method = "m_142674_", at = @At(value = "INVOKE", remap = false,
            target = "Ljava/util/List;contains(Ljava/lang/Object;)Z"), remap = false)
    private boolean aacore$anyRock(List<?> blocks, Object block, Operation<Boolean> original) {
        // Likewise for each List.contains call. In the sea any ground block passes without
        // consulting the list.
        return aacore$inSea.get() || original.call(blocks, block);
    }

    @WrapOperation(method = "m_142674_", at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate;m_230328_(Lnet/minecraft/world/level/ServerLevelAccessor;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructurePlaceSettings;Lnet/minecraft/util/RandomSource;I)Z"),
            remap = false)
    private boolean aacore$clearOfCities(StructureTemplate template, ServerLevelAccessor level, BlockPos at,
                                         BlockPos pivot, StructurePlaceSettings settings, RandomSource random,
                                         int flags, Operation<Boolean> original) {
        // in the sea, skip pieces that would land near a sunken city
        if (aacore$inSea.get()) {
            // When the level is not a WorldGenLevel, the clearance check is skipped and the piece
            // is placed as usual.
            if (level instanceof WorldGenLevel world && SunkenCityClearance.near(world, at)) {
                // Returning false stands in for the placement's own result, and the template is
                // not placed at all.
                return false;
            }
        }
        // Outside the sea, and for pieces clear of cities, placement goes ahead with the arguments
        // unchanged.
        return original.call(template, level, at, pivot, settings, random, flags);
    }

}
