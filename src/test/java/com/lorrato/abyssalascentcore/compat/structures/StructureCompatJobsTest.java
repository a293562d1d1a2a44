/*
 * The structure hooks on the stand-in server: the Sunken City kept near spawn when a fresh world
 * starts with Cataclysm's random-spread set, its start height, the Forlorn Bridge's thornwood,
 * Sea Dwellers villages building in the Abyssal Sea, and acid pits in the zone — each helper
 * called as its mixin calls it.
 */
package com.lorrato.abyssalascentcore.compat.structures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.lorrato.abyssalascentcore.worldgen.processor.AirToWaterProcessor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One shared server serves every test here, set up once by start().
 */
class StructureCompatJobsTest {

    private static TestServer host;

    @BeforeAll
    static void start() {
        // Cataclysm's set as a data pack gives it, present before the fresh world starts.
        BuiltInRegistries.registry(Registries.f_256998_).register(
                ResourceKey.m_135785_(Registries.f_256998_, new ResourceLocation("cataclysm", "sunken_city")),
                new StructureSet(List.of(), new RandomSpreadStructurePlacement(60, 30, 1234)));
        // Cataclysm's set is registered before TestServer.get() because the Sunken City is chosen
        // when the server starts; a set added afterwards would not be seen.
        host = TestServer.get();
    }

    @Test
    void aFreshWorldKeepsASunkenCityWithinReachOfSpawn() {
        ChunkPos chosen = SunkenCityGuarantee.chosen();
        assertNotNull(chosen, "chosen at server start");
        BlockPos spawn = host.overworld.m_220360_();
        // The gap is measured on the horizontal plane only, using x and z of the chosen chunk and
        // of the world spawn.
        double distance = Math.hypot(chosen.m_151390_() - spawn.m_123341_(), chosen.m_151393_() - spawn.m_123343_());
        assertTrue(distance < 2800, "distance " + distance);
        ServerLevel sea = host.server.m_129880_(PackLevels.ABYSSAL_SEA);
        assertTrue(SunkenCityClearance.near(sea, chosen.m_45615_()), "villages keep clear of it");
        // The city starts 65 below the floor, between 44 and 135.
        assertEquals(85, SunkenCityHeight.startY(150));
        assertEquals(44, SunkenCityHeight.startY(100));
        assertEquals(135, SunkenCityHeight.startY(250));
    }

    @Test
    void theForlornBridgeIsBuiltOfThornwoodWhenItIsThere() {
        Block thornwood = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("alexscaves", "thornwood_log"));
        // When Alex's Caves has not registered thornwood_log, a plain block is registered under
        // that id, so the equals still checks that log() looks the block up by this id.
        if (thornwood == null || thornwood == Blocks.f_50016_) {
            thornwood = new Block(BlockBehaviour.Properties.m_284310_());
            BuiltInRegistries.registry(Registries.f_256747_).register(
                    ResourceKey.m_135785_(Registries.f_256747_, new ResourceLocation("alexscaves", "thornwood_log")), thornwood);
        }
        assertEquals(thornwood, ForlornBridgeLogs.log());
    }

    @Test
    void aSeaVillageBuildingFloodsInTheSeaAndDropsNoDebris() {
        ServerLevel sea = host.server.m_129880_(PackLevels.ABYSSAL_SEA);
        BlockPos at = new BlockPos(400, 40, 400);
        // Records a new building at (400, 40, 400) in the sea; the debris checks below measure
        // from this point.
        SeaVillageDebris.building(sea, at);
        SeaVillageFlooding.start(sea);
        StructurePlaceSettings piece = new StructurePlaceSettings();
        // Between start and end, flood adds the air-to-water processor to a piece's settings, and
        // a second call on the same settings does not add it again.
        SeaVillageFlooding.flood(piece);
        SeaVillageFlooding.flood(piece);
        assertEquals(List.of(AirToWaterProcessor.INSTANCE), piece.m_74411_(), "added once");
        // Once end has run, flood leaves fresh settings alone.
        SeaVillageFlooding.end();
        StructurePlaceSettings after = new StructurePlaceSettings();
        SeaVillageFlooding.flood(after);
        assertTrue(after.m_74411_().isEmpty());
        // Starting in the overworld does not turn flooding on.
        SeaVillageFlooding.start(host.overworld);
        SeaVillageFlooding.flood(after);
        assertTrue(after.m_74411_().isEmpty(), "only in the Abyssal Sea");

        // At (410, 40, 410) the item is about 14 blocks from the building and is refused; at (450,
        // 40, 400) it is 50 blocks off and is kept.
        assertTrue(join(sea, 410, 40, 410), "items near the new building are dropped");
        assertFalse(join(sea, 450, 40, 400));
        assertFalse(join(host.overworld, 410, 40, 410), "other levels are not affected");
    }

    /**
     * Returns true when the level keeps the item out, the opposite of what the join call itself
     * returns.
     */
    private static boolean join(ServerLevel level, double x, double y, double z) {
        return !level.m_7967_(new ItemEntity(level, x, y, z, new ItemStack(Items.f_42009_)));
    }

    @Test
    void zoneAcidIsPlacedOnlyWhereItIsHeldIn() {
        ServerLevel zone = host.server.m_129880_(PackLevels.RADMAGSTORIC_ZONE);
        BlockState acid = Blocks.f_49990_.m_49966_();
        BlockPos pit = new BlockPos(20, 10, 20);
        // The pit itself and the five blocks below it and on its four sides are all set to rock.
        for (BlockPos side : List.of(pit, pit.m_7495_(), pit.m_122012_(), pit.m_122019_(), pit.m_122029_(), pit.m_122024_())) {
            zone.m_46597_(side, Blocks.f_50069_.m_49966_());
        }
        // Acid goes into rock closed below and on four sides; acid already there counts as closed.
        assertTrue(ZoneAcidPits.placeAcid(zone, pit, acid));
        // surround() reports on the last placeAcid call, so it is read straight after each one.
        assertTrue(ZoneAcidPits.surround());
        // Clearing the east side opens the pit on that side.
        zone.m_46597_(pit.m_122029_(), Blocks.f_50016_.m_49966_());
        assertFalse(ZoneAcidPits.placeAcid(zone, pit, acid), "open to the east");
        assertFalse(ZoneAcidPits.surround(), "no surround for a pit left out");
        // Outside the zone, acid is placed even into the opened pit.
        assertTrue(ZoneAcidPits.placeAcid(host.overworld, pit, acid), "anywhere outside the zone");
    }
}
