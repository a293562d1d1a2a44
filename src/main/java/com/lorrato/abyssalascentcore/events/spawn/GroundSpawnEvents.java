/*
 * Replaces the spawn placement rule of the listed Fossil entity types when spawn placements are
 * registered. Each list maps to one helper: ON_GROUND uses Mob::m_217057_, ON_SAND checks the
 * block under the spawn spot, and IN_WATER checks the fluid at it. Every rule is registered with
 * REPLACE, so it takes the place of any placement the type already has.
 */
package com.lorrato.abyssalascentcore.events.spawn;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Replaces the spawn placements of Fossil creatures: ground spawners use the vanilla mob rules,
 *  sand spawners need sand below and water spawners need water**/
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GroundSpawnEvents {

    /** creatures that spawn on the ground with the vanilla mob rules**/
    private static final List<ResourceLocation> ON_GROUND = List.of(
            new ResourceLocation("fossil", "triceratops"),
            new ResourceLocation("fossil", "deinonychus"),
            new ResourceLocation("fossil", "dodo"),
            new ResourceLocation("fossil", "stegosaurus"),
            new ResourceLocation("fossil", "therizinosaurus"),
            new ResourceLocation("fossil", "velociraptor"),
            new ResourceLocation("fossil", "ankylosaurus"),
            new ResourceLocation("fossil", "allosaurus"),
            new ResourceLocation("fossil", "citipati"),
            new ResourceLocation("fossil", "dimorphodon"),
            new ResourceLocation("fossil", "brachiosaurus"),
            new ResourceLocation("fossil", "quagga"),
            new ResourceLocation("fossil", "phorusrhacos"),
            new ResourceLocation("fossil", "arthropleura"),
            new ResourceLocation("fossil", "dimetrodon"));

    /** creatures that only spawn on sand or dense sand**/
    private static final List<ResourceLocation> ON_SAND = List.of(
            new ResourceLocation("fossil", "megalania"));

    /** creatures that spawn in water**/
    private static final List<ResourceLocation> IN_WATER = List.of(
            new ResourceLocation("fossil", "ichthyosaurus"));

    /** Fossil's dense sand, accepted alongside the sand tag**/
    private static final ResourceLocation DENSE_SAND = new ResourceLocation("fossil", "dense_sand");

    private GroundSpawnEvents() {}

    @SubscribeEvent
    public static void onSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // An id missing from ForgeRegistries.ENTITY_TYPES is skipped, so a list entry that isn't
        // registered leads to no placement for it.
        for (ResourceLocation id : ON_GROUND)
            if (ForgeRegistries.ENTITY_TYPES.containsKey(id))
                register(event, ForgeRegistries.ENTITY_TYPES.getValue(id));

        for (ResourceLocation id : ON_SAND)
            if (ForgeRegistries.ENTITY_TYPES.containsKey(id))
                registerOnSand(event, ForgeRegistries.ENTITY_TYPES.getValue(id));

        for (ResourceLocation id : IN_WATER)
            if (ForgeRegistries.ENTITY_TYPES.containsKey(id))
                registerInWater(event, ForgeRegistries.ENTITY_TYPES.getValue(id));
    }

    /**
     * Looks only at the block state at pos.m_7495_(). It passes if that state is in
     * BlockTags.f_13029_ or if its block's registry key equals DENSE_SAND; a block with no key
     * gives null, which equals() rejects.
     */
    private static boolean onSand(LevelReader level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_204336_(BlockTags.f_13029_) || DENSE_SAND.equals(ForgeRegistries.BLOCKS.getKey(below.m_60734_()));
    }

    /**
     * The cast turns the wildcard type read from the registry into the EntityType<T> that register
     * expects; T is inferred and not checked at run time.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Mob> void registerOnSand(SpawnPlacementRegisterEvent event,
                                                       EntityType<?> type) {
        // The rule lambda ignores the entity type, spawn reason and random and answers from onSand
        // alone; MOTION_BLOCKING_NO_LEAVES is the heightmap given with it.
        event.register((EntityType<T>) type, SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, level, reason, pos, random) ->
                        onSand(level, pos),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Mob> void registerInWater(SpawnPlacementRegisterEvent event,
                                                        EntityType<?> type) {
        // Passes when the fluid state at pos itself, not below it, is in FluidTags.f_13131_;
        // OCEAN_FLOOR is the heightmap given for these types.
        event.register((EntityType<T>) type, SpawnPlacements.Type.IN_WATER, Heightmap.Types.OCEAN_FLOOR,
                (entityType, level, reason, pos, random) ->
                        level.m_6425_(pos).m_205070_(FluidTags.f_13131_),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Mob> void register(SpawnPlacementRegisterEvent event,
                                                 EntityType<?> type) {
        // The shared Mob::m_217057_ check is the rule, the same one for every type in ON_GROUND.
        event.register((EntityType<T>) type, SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }
}
