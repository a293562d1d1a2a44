/*
 * The partner-mod hooks as they run on the stand-in host: the mods booted as a
 * dedicated server with the partner stand-ins present, the debug commands typed as the player,
 * and the helpers the mixins hand on to called as those mixins call them.
 */
package com.lorrato.abyssalascentcore.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.lorrato.abyssalascentcore.TestClient;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.performance.CaveNoiseCache;
import com.lorrato.abyssalascentcore.compat.performance.SectionPacking;
import com.lorrato.abyssalascentcore.compat.performance.parallel.RegionPartitioner;
import com.lorrato.abyssalascentcore.compat.rendering.DhIdle;
import com.lorrato.abyssalascentcore.compat.rendering.DhLateLevels;
import com.lorrato.abyssalascentcore.compat.rendering.SmokeLookAhead;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineUpgrades;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarineBay;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CompatJobsTest {

    private static TestServer host;
    private static SimpleChannel channel;

    @BeforeAll
    static void start() {
        host = TestServer.get();
        channel = TestServer.channel();
    }

    @Test
    void hullbreakerSoundCommandCallsEachLoadedHullbreakerToThePlayer() {
        host.place(host.overworld, 0.5, 64.0, 0.5);
        TestServer.Result none = host.run("aa debug playhullbreakersound");
        assertEquals(0, none.value());
        assertEquals("No hullbreakers loaded here", none.text());

        HullbreakerEntity hullbreaker = new HullbreakerEntity(ACEntityRegistry.HULLBREAKER.get(), host.overworld);
        hullbreaker.m_6034_(40.0, 30.0, 40.0);
        host.overworld.m_7967_(hullbreaker);
        channel.clearDeliveries();

        TestServer.Result one = host.run("aa debug playhullbreakersound");
        assertEquals(1, one.value());
        assertEquals("1 hullbreaker called to you, each from where it is", one.text());
        List<SimpleChannel.Delivery> calls = TestServer.sent("DistantCall");
        assertEquals(1, calls.size());
        assertEquals(host.player, calls.get(0).player());
        assertTrue(calls.get(0).message().toString().contains("aquamirae:entity.captain_cornelia.death"));

        // A hullbreaker never despawns while a player is within 250 blocks; further away the
        // usual rules decide (beyond 128 blocks a mob despawns).
        hullbreaker.m_6034_(200.0, 30.0, 0.0);
        host.tick();
        assertTrue(hullbreaker.m_6084_(), "200 blocks off it stays");
        hullbreaker.m_6034_(300.0, 30.0, 0.0);
        host.tick();
        assertTrue(hullbreaker.m_213877_(), "300 blocks off it despawned");
    }

    @Test
    void aPlayerStartingToTrackAnUpgradedSubmarineIsSentItsUpgrades() {
        EntityType<SubmarineEntity> type = ACEntityRegistry.SUBMARINE.get();
        SubmarineEntity plain = new SubmarineEntity(type, host.overworld);
        SubmarineEntity upgraded = new SubmarineEntity(type, host.overworld);
        SubmarineBay.of(upgraded).m_6836_(0, new ItemStack(AbyssalAscentItems.SUBMARINE_SONAR_UPGRADE.get()));
        SubmarineBay.of(upgraded).m_6836_(2, new ItemStack(AbyssalAscentItems.SUBMARINE_HULL_UPGRADE.get()));
        assertTrue(SubmarineUpgrades.has(upgraded, SubmarineUpgrades.Upgrade.HULL));
        assertFalse(SubmarineUpgrades.has(upgraded, SubmarineUpgrades.Upgrade.SPEED));
        assertEquals(80.0, SubmarineUpgrades.sonarReach(upgraded));
        assertEquals(64.0, SubmarineUpgrades.sonarReach(plain));

        // Both come within the player's tracking range; at the next tick the player starts tracking them.
        host.place(host.overworld, 0.5, 64.0, 0.5);
        plain.m_6034_(4.5, 64.0, 0.5);
        upgraded.m_6034_(8.5, 64.0, 0.5);
        channel.clearDeliveries();
        host.overworld.m_7967_(plain);
        host.overworld.m_7967_(upgraded);
        host.tick();
        List<SimpleChannel.Delivery> sent = TestServer.sent("SubmarineUpgradeSync");
        assertEquals(1, sent.size(), "a sub with no upgrades sends nothing");
        assertEquals(host.player, sent.get(0).player());
        assertTrue(sent.get(0).message().toString().endsWith("mask=5]"), sent.get(0).message().toString());
        plain.m_146870_();
        upgraded.m_146870_();
    }

    @Test
    void zoneLayersCommandReportsAndResets() {
        host.place(host.overworld, 0.5, 64.0, 0.5);
        TestServer.Result report = host.run("aa debug zonelayers");
        assertTrue(report.text().contains("you are NOT in the zone"), report.text());
        assertTrue(report.text().contains("config on, despawn after 20 s"), report.text());
        TestServer.Result reset = host.run("aa debug zonelayers reset");
        assertEquals("Zone layer statistics reset", reset.text());
    }

    @Test
    void caveNoiseCacheAnswersOnlyTheSameKeyOnTheSameThread() throws InterruptedException {
        CaveNoiseCache.store(12, -40, 7, 0.25F, 0.75F);
        assertEquals(0.75F, CaveNoiseCache.find(12, -40, 7, 0.25F));
        // Another rate, another position or the zero slot of a fresh table all miss.
        assertTrue(Float.isNaN(CaveNoiseCache.find(12, -40, 7, 0.5F)));
        assertTrue(Float.isNaN(CaveNoiseCache.find(12, -41, 7, 0.25F)));
        assertTrue(Float.isNaN(CaveNoiseCache.find(0, 0, 0, 0.0F)));
        AtomicReference<Float> elsewhere = new AtomicReference<>();
        Thread other = new Thread(() -> elsewhere.set(CaveNoiseCache.find(12, -40, 7, 0.25F)));
        other.start();
        other.join();
        assertTrue(Float.isNaN(elsewhere.get()), "each thread has its own table");
    }

    @Test
    void sectionPackingRenumbersInPlaceOrLeavesTheIdsAlone() {
        int[] ids = {5, 300, 5, 4095, 0};
        int[] asked = new int[1];
        assertTrue(SectionPacking.renumber(ids, id -> { asked[0]++; return id + 1; }));
        assertArrayEquals(new int[] {6, 301, 6, 4096, 1}, ids);
        assertEquals(4, asked[0], "each distinct id is asked once");

        int[] wide = {1, 4096, 2};
        assertFalse(SectionPacking.renumber(wide, id -> 0));
        assertArrayEquals(new int[] {1, 4096, 2}, wide);
        assertFalse(SectionPacking.renumber(new int[] {-1}, id -> 0));
    }

    @Test
    void smokeLookAheadClearsOnlyAPathWithoutCollidingBlocks() {
        ClientLevel level = TestClient.level(Level.f_46428_, -64, 384);
        AABB smoke = new AABB(0.4, 10.4, 0.4, 0.6, 10.6, 0.6);
        // Rising 0.1 a tick with friction 0.96: about 8.5 ticks' worth, up to y 11.5.
        assertTrue(SmokeLookAhead.clear(level, smoke, 0.0, 0.1, 0.0, 0.96F));
        level.m_46597_(new BlockPos(0, 11, 0), Blocks.f_50069_.m_49966_());
        assertFalse(SmokeLookAhead.clear(level, smoke, 0.0, 0.1, 0.0, 0.96F));
        // Falling away from the stone is clear again; a sweep over too many blocks is not looked at.
        assertTrue(SmokeLookAhead.clear(level, smoke, 0.0, -0.1, 0.0, 0.96F));
        assertFalse(SmokeLookAhead.clear(level, smoke, 3.0, 3.0, 3.0, 1.0F));
    }

    @Test
    void distantHorizonsStaysBusyWhenItsConfigCannotBeRead() {
        // Without Distant Horizons its config cannot be read, so it never counts as idle and no
        // load, update or player event is skipped.
        DhIdle.worldLoaded();
        assertFalse(DhIdle.idle());
        Object level = new Object();
        assertFalse(DhIdle.skipLevel(level));
        assertFalse(DhIdle.skip(level));
        assertFalse(DhIdle.skipPlayers());
        DhLateLevels.settingChanged();
        assertFalse(DhIdle.idle());
    }

    @Test
    void regionPartitionerJoinsTouchingCubesAndLinksThroughPlayers() {
        RegionPartitioner regions = new RegionPartitioner();
        regions.begin(16);
        regions.addMob(1, 1, 1);     // cube (0,0,0)
        regions.addMob(17, 1, 1);    // cube (1,0,0), touches the first
        regions.addMob(100, 1, 1);   // cube (6,0,0), alone
        regions.addMob(140, 1, 1);   // cube (8,0,0), two cubes from the last
        regions.partition();
        assertEquals(3, regions.regionCount());
        assertEquals(regions.regionOf(0), regions.regionOf(1));
        assertFalse(regions.regionOf(2) == regions.regionOf(3));
        assertFalse(regions.hasPlayer(regions.regionOf(2)));

        // A player in the cube between them joins the two lone mobs; a player alone makes no region.
        regions.begin(16);
        regions.addMob(100, 1, 1);
        regions.addMob(140, 1, 1);
        regions.addPlayer(120, 1, 1);
        regions.addPlayer(1000, 1, 1);
        regions.partition();
        assertEquals(1, regions.regionCount());
        assertEquals(2, regions.regionSize(0));
        assertTrue(regions.hasPlayer(0));
    }
}
