/*
 * Gathers every custom world generation type the mod adds: biome source, density function and
 * surface rule codecs, features, structure processors, placement modifiers, structure types and
 * piece types. Each kind goes into its own deferred register under abyssal_ascent. The static
 * block queues every entry when the class initializes, and register(modBus) then attaches all
 * eight registers. Each entry is a supplier, so its object is built, or its TYPE field first read,
 * only when that registry's event fires. Datapack JSON then refers to these entries by their ids.
 */
package com.lorrato.abyssalascentcore.registry;

import com.lorrato.abyssalascentcore.worldgen.feature.BoulderFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.CaveCreaturesFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.CellLakeFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.ClearSpotFilter;
import com.lorrato.abyssalascentcore.worldgen.feature.DeadCoralReefFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.GeothermalSettleFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.HadalGrowthFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.HangingClusterFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.MoundRestoreFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.OnBlockFilter;
import com.lorrato.abyssalascentcore.worldgen.feature.OneAtATimeFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.RockPillarFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.ShoreLakeFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.SubmarineWreckFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.TemplateFeature;
import com.lorrato.abyssalascentcore.worldgen.feature.ground.CaveGroundFeature;
import com.lorrato.abyssalascentcore.worldgen.mine.MineBarrelsProcessor;
import com.lorrato.abyssalascentcore.worldgen.processor.FillContainersProcessor;
import com.lorrato.abyssalascentcore.worldgen.processor.FootBlendProcessor;
import com.lorrato.abyssalascentcore.worldgen.processor.OptionalBlockRule;
import com.lorrato.abyssalascentcore.worldgen.sea.CellBiomeSource;
import com.lorrato.abyssalascentcore.worldgen.sea.CellWeightDensity;
import com.lorrato.abyssalascentcore.worldgen.sea.DepthBandBiomeSource;
import com.lorrato.abyssalascentcore.worldgen.sea.RoundPatchesDensity;
import com.lorrato.abyssalascentcore.worldgen.structures.BuryPiece;
import com.lorrato.abyssalascentcore.worldgen.structures.CaveClearingPiece;
import com.lorrato.abyssalascentcore.worldgen.structures.CaveFloorJigsaw;
import com.lorrato.abyssalascentcore.worldgen.structures.DoorwayPiece;
import com.lorrato.abyssalascentcore.worldgen.structures.FoundationPiece;
import com.lorrato.abyssalascentcore.worldgen.structures.GroundedPieces;
import com.lorrato.abyssalascentcore.worldgen.structures.MoundPiece;
import com.lorrato.abyssalascentcore.worldgen.structures.StructureCarvePiece;
import com.lorrato.abyssalascentcore.worldgen.structures.StructureMaskDensity;
import com.lorrato.abyssalascentcore.worldgen.structures.SurfaceBiomeJigsaw;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** Biome sources, density functions, surface rules, features, etc. */
public final class AbyssalWorldgen {

    /**
     * Shared namespace for all eight registers, so every id below resolves as
     * abyssal_ascent:<name>.
     */
    private static final String MODID = "abyssal_ascent";

    /**
     * The biome source, density function and surface rule registers hold codecs rather than
     * instances. The registered value is what decodes a JSON object whose type names the entry.
     */
    private static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.f_256826_, MODID);

    private static final DeferredRegister<Codec<? extends DensityFunction>> DENSITY_FUNCTIONS =
            DeferredRegister.create(Registries.f_256746_, MODID);

    private static final DeferredRegister<Codec<? extends SurfaceRules.RuleSource>> SURFACE_RULES =
            DeferredRegister.create(Registries.f_256815_, MODID);

    private static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, MODID);

    private static final DeferredRegister<StructureProcessorType<?>> PROCESSORS =
            DeferredRegister.create(Registries.f_256983_, MODID);

    private static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.f_256843_, MODID);

    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, MODID);

    /**
     * Structure piece types have their own register because saved structure pieces are read back
     * by their piece type id.
     */
    private static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.f_256786_, MODID);

    private AbyssalWorldgen() {
    }

    /**
     * The order of these calls only decides which listener is added first; each register still
     * fills in during its own registry's event. Calling this initializes the class if it is not
     * already initialized, which runs the static block below, so all entries are queued before any
     * event fires.
     */
    public static void register(IEventBus modBus) {
        BIOME_SOURCES.register(modBus);
        FEATURES.register(modBus);
        DENSITY_FUNCTIONS.register(modBus);
        SURFACE_RULES.register(modBus);
        PROCESSORS.register(modBus);
        PLACEMENTS.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        STRUCTURE_PIECES.register(modBus);
    }

    static {
        // The static block comes after the field declarations because static initializers run in
        // source order; placed earlier, it would find the registers still null. Structure and
        // processor entries return static TYPE fields, so those classes are initialized only when
        // their registry event reads the supplier.
        STRUCTURE_TYPES.register("grounded_pieces", () -> GroundedPieces.TYPE);
        // GroundedPieces supplies both this structure type and the piece type its structures are
        // built from; the two ids differ only by the trailing s.
        STRUCTURE_PIECES.register("grounded_piece", () -> GroundedPieces.PIECE);
        STRUCTURE_TYPES.register("surface_biome_jigsaw", () -> SurfaceBiomeJigsaw.TYPE);
        STRUCTURE_TYPES.register("cave_floor_jigsaw", () -> CaveFloorJigsaw.TYPE);
        STRUCTURE_PIECES.register("cave_clearing", () -> CaveClearingPiece.TYPE);
        STRUCTURE_PIECES.register("foundation", () -> FoundationPiece.TYPE);
        STRUCTURE_PIECES.register("structure_carve", () -> StructureCarvePiece.TYPE);
        STRUCTURE_PIECES.register("bury", () -> BuryPiece.TYPE);
        STRUCTURE_PIECES.register("doorway", () -> DoorwayPiece.TYPE);
        STRUCTURE_PIECES.register("mound", () -> MoundPiece.TYPE);
        // Processor ids are what the processor lists of structure templates name in JSON.
        PROCESSORS.register("mine_barrels", () -> MineBarrelsProcessor.TYPE);
        PROCESSORS.register("fill_containers", () -> FillContainersProcessor.TYPE);
        PROCESSORS.register("foot_blend", () -> FootBlendProcessor.TYPE);

        // Each density function entry is the result of calling f_216232_() on the class's CODEC,
        // evaluated when the registry event fires.
        DENSITY_FUNCTIONS.register("round_patches", () -> RoundPatchesDensity.CODEC.f_216232_());
        DENSITY_FUNCTIONS.register("structure_mask", () -> StructureMaskDensity.CODEC.f_216232_());
        DENSITY_FUNCTIONS.register("cell_weight", () -> CellWeightDensity.CODEC.f_216232_());

        // Features built with a Config.CODEC read their settings from the configured feature JSON.
        // Each supplier creates a new Feature object, so no two ids share an instance.
        FEATURES.register("template", () -> new TemplateFeature(TemplateFeature.Config.CODEC));
        // The same feature class serves both reef names.
        FEATURES.register("dead_coral_reef", () -> new DeadCoralReefFeature(DeadCoralReefFeature.Config.CODEC));
        // coral_reef gets its own DeadCoralReefFeature object with the same Config codec, so the
        // two ids differ only in the configured features that refer to them.
        FEATURES.register("coral_reef", () -> new DeadCoralReefFeature(DeadCoralReefFeature.Config.CODEC));
        // This entry, hadal_growth, geothermal_settle and restore_mounds are built with
        // NoneFeatureConfiguration, so their configured features carry no settings.
        FEATURES.register("submarine_wreck", () -> new SubmarineWreckFeature(NoneFeatureConfiguration.f_67815_));
        FEATURES.register("hadal_growth", () -> new HadalGrowthFeature(NoneFeatureConfiguration.f_67815_));
        FEATURES.register("geothermal_settle", () -> new GeothermalSettleFeature(NoneFeatureConfiguration.f_67815_));
        FEATURES.register("shore_lake", () -> new ShoreLakeFeature(ShoreLakeFeature.Config.CODEC));
        FEATURES.register("hanging_cluster", () -> new HangingClusterFeature(HangingClusterFeature.Config.CODEC));
        FEATURES.register("cave_creatures", () -> new CaveCreaturesFeature(CaveCreaturesFeature.Config.CODEC));
        FEATURES.register("boulder", () -> new BoulderFeature(BoulderFeature.Config.CODEC));
        FEATURES.register("cell_lakes", () -> new CellLakeFeature(CellLakeFeature.Config.CODEC));
        FEATURES.register("one_at_a_time", () -> new OneAtATimeFeature(OneAtATimeFeature.Config.CODEC));
        FEATURES.register("rock_pillar", () -> new RockPillarFeature(RockPillarFeature.Config.CODEC));
        FEATURES.register("cave_ground", () -> new CaveGroundFeature(CaveGroundFeature.Config.CODEC));
        FEATURES.register("restore_mounds", () -> new MoundRestoreFeature(NoneFeatureConfiguration.f_67815_));

        // Both placement filters return static TYPE fields, which are read only when the placement
        // modifier registry event fires.
        PLACEMENTS.register("clear_spot", () -> ClearSpotFilter.TYPE);
        PLACEMENTS.register("on_block", () -> OnBlockFilter.TYPE);

        // Dimension JSON chooses between the two biome sources by these ids, and each id resolves
        // to its class's CODEC.
        BIOME_SOURCES.register("depth_bands", () -> DepthBandBiomeSource.CODEC);
        BIOME_SOURCES.register("cells", () -> CellBiomeSource.CODEC);

        // The only surface rule here; its codec decodes rule JSON whose type is
        // abyssal_ascent:optional_block.
        SURFACE_RULES.register("optional_block", () -> OptionalBlockRule.CODEC);
    }
}
