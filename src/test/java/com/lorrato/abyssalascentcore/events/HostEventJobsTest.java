/*
 * Jobs the stand-in server's own events start: a newcomer's login plays the intro and shields them
 * until they move or attack, a portal entity other than the stack's is kept out of the world, the stored biome of a
 * chunk not loaded is answered without loading it, the Fossils
 * spawn placements answer through SpawnPlacements, the zone caves' own spawning counts the
 * mobs it adds as spawned, and the seabed life gathers around a player in the sea on the server's
 * ticks (each read by /reload from a data pack put in the world).
 */
package com.lorrato.abyssalascentcore.events;

import static com.lorrato.abyssalascentcore.TestServer.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.teamfossilsarcheology.fossil.entity.ModEntities;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.pack.intro.LoadInProtection;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.lorrato.abyssalascentcore.util.StoredBiomes;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.FlatLevelSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.portal.Portal;

class HostEventJobsTest {

    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
    }

    @Test
    void aNewcomersLoginPlaysTheIntroAndShieldsThemUntilTheyMove() {
        ServerPlayer newcomer = new ServerPlayer(host.server, host.overworld, new GameProfile(UUID.randomUUID(), "Newcomer"));
        newcomer.m_6021_(8.5, 64.0, 8.5);
        host.server.m_6846_().m_11261_(new Connection(), newcomer);
        try {
            assertTrue(sent("IntroPlaying").stream().anyMatch(each -> each.player() == newcomer));
            assertFalse(newcomer.m_6469_(host.player.m_269291_().m_269075_(host.player), 2.0F), "shielded while loading in");
            Zombie zombie = EntityType.f_20501_.m_20615_(host.overworld);
            zombie.m_6710_(newcomer);
            assertNull(zombie.m_5448_(), "and no mob takes them as its target");
            host.ticks(3);
            newcomer.m_6021_(20.5, 64.0, 8.5);
            host.tick();
            assertFalse(LoadInProtection.isLoading(newcomer));
            assertTrue(newcomer.m_6469_(host.player.m_269291_().m_269075_(host.player), 2.0F));
        } finally {
            // Logged out before the cutscene starts: its tick casts to a mixin accessor.
            newcomer.m_9230_();
            host.server.m_6846_().m_11286_(newcomer);
        }
    }

    @Test
    void aNewcomerWhoAttacksIsNoLongerShielded() {
        ServerPlayer newcomer = new ServerPlayer(host.server, host.overworld, new GameProfile(UUID.randomUUID(), "Striker"));
        host.server.m_6846_().m_11261_(new Connection(), newcomer);
        try {
            assertTrue(LoadInProtection.isLoading(newcomer));
            newcomer.m_5706_(EntityType.f_20501_.m_20615_(host.overworld));
            assertFalse(LoadInProtection.isLoading(newcomer));
        } finally {
            newcomer.m_9230_();
            host.server.m_6846_().m_11286_(newcomer);
        }
    }

    @Test
    void portalsOtherThanTheStacksAreKeptOutOfTheWorld() {
        assertFalse(host.overworld.m_7967_(new Portal(Portal.entityType, host.overworld)));
        TestServer.set("performance.stackPortalsOnly", false);
        try {
            Portal portal = new Portal(Portal.entityType, host.overworld);
            assertTrue(host.overworld.m_7967_(portal), "let in with the option off");
            portal.m_146870_();
        } finally {
            TestServer.set("performance.stackPortalsOnly", true);
        }
    }

    @Test
    void aChunkNotLoadedAnswersItsBiomeWithoutLoading() {
        BlockPos far = new BlockPos(40_000, 40, 40_000);
        assertEquals(FlatLevelSource.voidBiome(), StoredBiomes.at(host.overworld, far), "the void generator's biome");
        assertNull(host.overworld.m_7726_().m_7131_(far.m_123341_() >> 4, far.m_123343_() >> 4), "still not loaded");
    }

    @Test
    void anIchthyosaurusSpawnsOnlyInWater() {
        EntityType<?> ichthyosaurus = ModEntities.ICHTHYOSAURUS.get();
        BlockPos wet = new BlockPos(300, 40, 300);
        host.overworld.m_46597_(wet, Blocks.f_49990_.m_49966_());
        assertEquals(SpawnPlacements.Type.IN_WATER, SpawnPlacements.m_21752_(ichthyosaurus));
        assertTrue(SpawnPlacements.m_217074_(ichthyosaurus, host.overworld, MobSpawnType.NATURAL, wet, host.overworld.m_213780_()));
        assertFalse(SpawnPlacements.m_217074_(ichthyosaurus, host.overworld, MobSpawnType.NATURAL, wet.m_7494_(), host.overworld.m_213780_()));
    }

    /** Puts into the world a data pack whose one file, for the empty world's biome, is in the pack's folder of that kind, and runs /reload. */
    private static void datapack(String kind, String json) {
        host.datapack(kind, Map.of("abyssal_ascent/abyssal_ascent/" + kind + "/void.json", json));
    }

    @Test
    void zoneCaveSpawnsAreCountedAsSpawned() throws Exception {
        datapack("zone_caves", "{\"biomes\": [\"minecraft:the_void\"],"
                + " \"rock\": \"minecraft:stone\", \"creatures\": [{\"type\": \"minecraft:zombie\", \"weight\": 1}]}");
        ServerLevel zone = host.server.m_129880_(PackLevels.RADMAGSTORIC_ZONE);
        Worldgen.fill(zone, -50, 63, -50, 50, 63, 50, Blocks.f_50069_);
        host.place(zone, 0.5, 64.0, 0.5);
        try {
            host.ticks(20);
            String report = host.run("aa debug cavespawns").text();
            assertTrue(report.contains("spawned: "), report);
            assertFalse(report.contains("cancelled"), report);
        } finally {
            zone.entities().stream().filter(each -> each.m_6095_() == EntityType.f_20501_).forEach(each -> each.m_146870_());
            host.place(host.overworld, 0.5, 64.0, 0.5);
        }
    }

    @Test
    void seabedLifeGathersAroundAPlayerInTheSea() throws Exception {
        EntityType<TestServer.Swimmer> fish = TestServer.swimmer("abyssal_test", "seabed_fish", 0.5F, 0.5F);
        datapack("sea_habitats", "{\"biome\": \"minecraft:the_void\", \"around\": 10,"
                + " \"kinds\": [{\"type\": \"abyssal_test:seabed_fish\", \"weight\": 1}]}");
        ServerLevel sea = host.server.m_129880_(PackLevels.ABYSSAL_SEA);
        // Open water over a stone floor, past the 64 blocks around the player the groups go to.
        Worldgen.fill(sea, -68, 10, -68, 68, 10, 68, Blocks.f_50069_);
        Worldgen.fill(sea, -68, 11, -68, 68, 30, 68, Blocks.f_49990_);
        host.place(sea, 0.5, 20.0, 0.5);
        try {
            host.ticks(20);
            List<Entity> placed = sea.entities().stream().filter(each -> each.m_6095_() == fish).toList();
            assertFalse(placed.isEmpty(), "a run on the 20th tick places groups");
            for (Entity each : placed) {
                double away = Math.hypot(each.m_20185_() - 0.5, each.m_20189_() - 0.5);
                assertTrue(away > 20.0 && away < 68.0, "placed " + away + " blocks away");
            }
        } finally {
            sea.entities().stream().filter(each -> each.m_6095_() == fish).forEach(Entity::m_146870_);
            host.place(host.overworld, 0.5, 64.0, 0.5);
        }
    }
}
