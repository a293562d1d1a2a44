/*
 * More partner hooks on the booted stand-in server, each through the helper its mixin hands on to
 * or the events it listens to: the rotspawn's repel-block pre-scan and the seamless Undergarden
 * carver (Undergarden), the minimap's waypoints from the other stack dimensions (Xaero's minimap,
 * with client levels holding the stack's portals), and a Vesper lure running out and a lured
 * Vesper's flight after a sacrifice, over server ticks (Alex's Caves).
 */
package com.lorrato.abyssalascentcore.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.lorrato.abyssalascentcore.TestClient;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.alexscaves.VesperLure;
import com.lorrato.abyssalascentcore.compat.undergarden.RepelScan;
import com.lorrato.abyssalascentcore.compat.undergarden.UndergardenCaves;
import com.lorrato.abyssalascentcore.compat.xaero.XaeroStackWaypoints;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingConversionEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.ClientWorldLoader;
import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.waypoint.WaypointPurpose;
import xaero.hud.minimap.world.MinimapWorld;
import xaero.hud.minimap.world.container.MinimapWorldContainer;

/**
 * Drives four more partner hooks on the shared booted server, each in its own corner of the
 * overworld so their blocks and entities stay apart. The repel pre-scan and the Undergarden carver
 * are called directly with levels, chunks and aquifers built in the test. Minimap waypoints are
 * gathered through collect, which copies what the stack mixin appends after the minimap's own
 * collection; it reads the current minimap session and the client levels registered with Immersive
 * Portals. The Vesper tests use the whistle item and a posted conversion event, then run server
 * ticks and read targets and positions.
 */
class PartnerMoreJobsTest {

    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
        // The player is put at the spawn spot once, before any test here runs; the Vesper tests
        // rely on it being there.
        host.place(host.overworld, 0.5, 64.0, 0.5);
    }

    @Test
    void theRotspawnSearchRunsOnlyWhereALoadedSectionHoldsARepelBlock() {
        Block repel = new Block(BlockBehaviour.Properties.m_284310_());
        // The tag is added by hand, since only the tag's membership is what the scan checks.
        repel.tags().add(BlockTags.f_13084_); // as the tag loader binds it
        BlockPos origin = new BlockPos(1000, 40, 1000);
        // With a radius of 8 blocks around x 1000, the scan covers chunks 62 to 63 (1008 >> 4 =
        // 63); a band of 4 blocks around y 40 covers sections 2 up to 44 >> 4 = 2.
        assertFalse(RepelScan.mayContain(host.overworld, origin, 8, 4), "nothing near");
        host.overworld.m_46597_(new BlockPos(1040, 40, 1000), repel.m_49966_());
        // x 1040 lies in chunk 65, two chunks past chunk 63, so it is not scanned.
        assertFalse(RepelScan.mayContain(host.overworld, origin, 8, 4), "two chunks past the radius");
        host.overworld.m_46597_(new BlockPos(1007, 70, 1000), repel.m_49966_());
        // y 70 lies in section 4, above the band; widening the band to 30 reaches 70 and finds the
        // block.
        assertFalse(RepelScan.mayContain(host.overworld, origin, 8, 4), "sections above the band");
        assertTrue(RepelScan.mayContain(host.overworld, origin, 8, 30));
        host.overworld.m_46597_(new BlockPos(1007, 70, 1000), Blocks.f_50069_.m_49966_());
        // Setting stone at y 70 leaves that section non-empty, yet no repel block remains, so the
        // scan still answers false.
        assertFalse(RepelScan.mayContain(host.overworld, origin, 8, 30), "a section of other blocks only");
        // A box centred at y 900 lies above the world's height, so there are no sections to look
        // at.
        assertFalse(RepelScan.mayContain(host.overworld, new BlockPos(1000, 900, 1000), 8, 4), "a box above the world");
    }

    @Test
    void carvedAirTakesTheAquifersFluidAndOtherChoicesStand() {
        // Every position reports water with its level at 32, so carving below 32 floods and
        // carving above stays air.
        Aquifer sea = Aquifer.m_188374_((x, y, z) -> new Aquifer.FluidStatus(32, Blocks.f_49990_.m_49966_()));
        ChunkAccess chunk = host.overworld.m_46745_(new BlockPos(2000, 0, 2000));
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState lava = Blocks.f_49991_.m_49966_();
        // As the wrapped m_6978_ call in carveBlock: the state is swapped, the rest passes through.
        for (int y : new int[] {10, 50}) {
            BlockPos pos = new BlockPos(2000, y, 2000);
            // The state handed to the chunk is whatever carved returns; the position and the false
            // flag pass through unchanged.
            chunk.m_6978_(pos, UndergardenCaves.carved(air, sea, pos), false);
        }
        assertEquals(Blocks.f_49990_, chunk.m_8055_(new BlockPos(2000, 10, 2000)).m_60734_(), "below the aquifer's level");
        assertTrue(chunk.m_8055_(new BlockPos(2000, 50, 2000)).m_60795_());
        // A state other than air comes back as the very same instance, so the carver's lava is
        // kept.
        assertSame(lava, UndergardenCaves.carved(lava, sea, new BlockPos(2000, 10, 2000)), "the carver's own lava stays");
        // A null state gives back null, without looking at the aquifer.
        assertNull(UndergardenCaves.carved(null, sea, BlockPos.f_121853_));
        Aquifer solid = Aquifer.m_188374_((x, y, z) -> new Aquifer.FluidStatus(-64, air));
        // With the fluid level at -64 and air as the fluid, air at y 10 is above the level and
        // comes back unchanged.
        assertSame(air, UndergardenCaves.carved(air, solid, new BlockPos(2000, 10, 2000)));
    }

    private static Waypoint waypoint(MinimapWorld world, int y) {
        // Every waypoint sits at x 5, z 7 named camp, so only its y and its dimension tell the
        // copies apart.
        Waypoint waypoint = new Waypoint(5, y, 7, "camp", "C", WaypointColor.GOLD, WaypointPurpose.NORMAL);
        world.getWaypointSet("gui.xaero_default").add(waypoint);
        return waypoint;
    }

    /** What MixinWaypointCollectorStack appends at the tail of WaypointCollector.collect. */
    private static List<Waypoint> collect(List<Waypoint> own) {
        // The input is copied first because the tests pass List.of, which cannot be added to.
        List<Waypoint> out = new ArrayList<>(own);
        MinimapSession session = BuiltInHudModules.MINIMAP.getCurrentSession();
        // A missing session or current world leaves out stays as the given list.
        MinimapWorld current = session == null ? null : session.getWorldManager().getCurrentWorld();
        if (current != null) XaeroStackWaypoints.addShifted(current, out);
        return out;
    }

    @Test
    void theMinimapShowsWaypointsOfTheOtherStackDimensionsAtTheirStackHeight() {
        ResourceKey<Level> sea = TestServer.ABYSSAL_SEA;
        ResourceKey<Level> end = TestClient.dimension("minecraft", "the_end");
        // The overworld runs from y -64 to a ceiling of 320; the sea below starts at y 0 and also
        // tops out at 320.
        ClientLevel top = TestClient.level(Level.f_46428_, -64, 384);
        ClientLevel below = TestClient.level(sea, 0, 320);
        // join links the overworld above the sea in the stack, which is what the height shifts
        // below are worked from.
        TestClient.join(top, below);
        ClientWorldLoader.putWorld(top, null);
        // Both levels are registered with Immersive Portals' client loader; the stack is read from
        // there, and cleanUp below empties it.
        ClientWorldLoader.putWorld(below, null);

        MinimapWorldContainer container = new MinimapWorldContainer();
        MinimapWorld here = container.addWorld(sea);
        MinimapWorld overworld = container.addWorld(Level.f_46428_);
        Waypoint own = waypoint(here, 200);
        waypoint(overworld, 0);
        // A disabled waypoint on the stack is never shown.
        waypoint(overworld, 30).setDisabled(true);
        // The end is not in the stack, so its waypoint is not carried across.
        waypoint(container.addWorld(end), 64);
        MinimapSession session = new MinimapSession();
        session.getWorldManager().setCurrentWorld(here);
        BuiltInHudModules.MINIMAP.setCurrentSession(session);

        List<Waypoint> shown = collect(List.of(own));
        assertEquals(2, shown.size(), "the end is off the stack and a disabled waypoint stays hidden");
        assertSame(own, shown.get(0));
        Waypoint copy = shown.get(1);
        // The overworld waypoint at y 0 is 64 above the overworld floor of -64, so it is shown at
        // the sea's ceiling 320 + 64 = 384.
        assertEquals(384, copy.getY(), "64 above the overworld's floor is 64 above the sea's ceiling");
        assertEquals(5, copy.getX());
        assertEquals("camp", copy.getName());
        // A second collection returns the same copy object while its source waypoint stands,
        // rather than a fresh one.
        assertSame(copy, collect(List.of(own)).get(1), "the copy is kept while the source stands");

        // From the overworld, a sea waypoint 120 below its ceiling lies 120 below the overworld's floor.
        session.getWorldManager().setCurrentWorld(overworld);
        // The sea waypoint at y 200 is 120 below the sea's ceiling of 320, so it appears at -64 -
        // 120 = -184; the filter keeps only shifted waypoints below the overworld floor.
        assertEquals(-184, collect(List.of()).stream().filter(w -> w.getZ() == 7 && w.getY() < -64).findFirst().orElseThrow().getY());

        ClientWorldLoader.cleanUp();
        // With the stack gone, nothing at all is added, not even the overworld's own entries.
        assertEquals(0, collect(List.of()).size(), "no stack: nothing is added");
        BuiltInHudModules.MINIMAP.setCurrentSession(null);
        assertEquals(1, collect(List.of(own)).size(), "no session: the list stays as collected");
    }

    private static VesperEntity vesper(double x, double z) {
        // Spawned at y 64 and added to the overworld so it ticks with the server.
        VesperEntity vesper = ACEntityRegistry.VESPER.get().m_20615_(host.overworld);
        vesper.m_6034_(x, 64.0, z);
        host.overworld.m_7967_(vesper);
        return vesper;
    }

    @Test
    void aLureRunsOutAndAFleeingVesperIsSteeredAwayUntilItsFlightEnds() {
        Item whistle = AbyssalAscentItems.VESPER_WHISTLE.get();
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(whistle));
        VesperEntity lured = vesper(6.5, 0.5);
        // Using the whistle lures every Vesper near the player, here just this one.
        whistle.m_7203_(host.overworld, host.player, InteractionHand.MAIN_HAND);
        // The target is cleared by hand; the lure should set it back on the player within the next
        // 20 ticks.
        lured.m_6710_(null);
        host.ticks(20);
        assertEquals(host.player, lured.m_5448_(), "put back on the player while the interest lasts");
        host.ticks(600);
        // After 620 ticks in all the interest has ended, and the target is dropped rather than
        // restored.
        assertNull(lured.m_5448_(), "the interest ran out: the player is let go");
        assertFalse(VesperLure.interested(lured));
        host.overworld.removeEntity(lured);

        // Two lured; one is sacrificed 10 blocks west of the other, which then flies 48 blocks east.
        VesperEntity victim = vesper(-4.5, 0.5);
        VesperEntity other = vesper(5.5, 0.5);
        whistle.m_7203_(host.overworld, host.player, InteractionHand.MAIN_HAND);
        // Posting the conversion with the victim as the source is read as a sacrifice; the other
        // lured Vesper then flees from where the victim was.
        MinecraftForge.EVENT_BUS.post(new LivingConversionEvent.Post(victim, other));
        host.overworld.removeEntity(victim);
        host.ticks(60);
        // Starting at x 5.5, the flight leads east, away from the victim at x -4.5, so after 60
        // ticks x is past 15.
        assertTrue(other.m_20185_() > 15.0, "steered east, away from the sacrifice: x=" + other.m_20185_());
        // z stays 0.5: the flight runs straight along the line from the victim and does not drift
        // sideways.
        assertEquals(0.5, other.m_20189_(), 1e-6, "straight away, level");
        host.ticks(260);
        // 60 + 260 = 320 ticks have run, past the 300-tick flight.
        assertFalse(VesperLure.fleeing(other), "the flight ended after 300 ticks");
        // Once the flight ends the target can be set again, and it stays.
        other.m_6710_(host.player);
        assertEquals(host.player, other.m_5448_(), "and it may take players again");
        host.overworld.removeEntity(other);
    }
}
