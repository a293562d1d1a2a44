/*
 * The hullbreaker jobs on the stand-in dedicated server: Alex's Caves' hullbreaker type comes
 * from the partner's registry at boot, the host's events (ticks, joins, leaves, damage, level
 * load) run the listeners, and the hunt is driven as MixinHullbreakerChase drives it.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import static com.lorrato.abyssalascentcore.TestServer.component;
import static com.lorrato.abyssalascentcore.TestServer.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.lorrato.abyssalascentcore.TestServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Host and channel are shared by all tests; hullbreakers each test makes are listed in made and
 * discarded after it.
 */
class HullbreakerJobsTest {

    private static TestServer host;
    private static SimpleChannel channel;
    /**
     * Per-instance list, filled only through hullbreaker(), so clear() removes exactly this test's
     * entities.
     */
    private final List<HullbreakerEntity> made = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = TestServer.get();
        channel = TestServer.channel();
    }

    @AfterEach
    void clear() {
        // Discards this test's hullbreakers and puts the player back at 0.5, 64, 0.5 so every test
        // starts from the same place.
        for (HullbreakerEntity each : made) each.m_146870_();
        host.place(host.overworld, 0.5, 64.0, 0.5);
    }

    /**
     * Builds a hullbreaker from the registered type, positions it, adds it to the level, which
     * runs join listeners, and records it for cleanup.
     */
    private HullbreakerEntity hullbreaker(ServerLevel level, double x, double y, double z) {
        HullbreakerEntity hullbreaker = new HullbreakerEntity(ACEntityRegistry.HULLBREAKER.get(), level);
        hullbreaker.m_6034_(x, y, z);
        level.m_7967_(hullbreaker);
        made.add(hullbreaker);
        return hullbreaker;
    }

    @Test
    void hullbreakerHas1400HealthAndATwiceAsLargeBody() {
        Double health = StandInHost.attributeChanges().getChanges().get(ACEntityRegistry.HULLBREAKER.get()).get(Attributes.f_22276_);
        // The attribute change registered at boot asks for 1400 max health.
        assertEquals(1400.0, health);
        HullbreakerEntity hullbreaker = hullbreaker(host.overworld, 0, 40, 0);
        // Vanilla's max-health attribute stops at 1024 unless the pack raises its cap.
        assertEquals(1024.0F, hullbreaker.m_21223_());
        assertEquals(8.0F, hullbreaker.m_20205_());
        assertEquals(6.0F, hullbreaker.m_20206_());
        // Eye height is 0.85 of height: 6.0 times 0.85 gives 5.1, checked with a small tolerance
        // for float rounding.
        assertEquals(5.1F, hullbreaker.m_20192_(), 1e-6);
    }

    @Test
    void aHuntRaisedByTwoNearPingsStalksThenTakesThePlayer() {
        HullbreakerEntity hullbreaker = hullbreaker(host.overworld, 10, 40, 10);
        // As MixinHullbreakerChase makes and feeds it.
        HullbreakerHunt hunt = new HullbreakerHunt(hullbreaker, hullbreaker.f_21345_, hullbreaker::setInterestLevel);
        // Two pings at distance 30: the first lifts interest to 3 with no target, the second lifts
        // it to 5 and targets the player.
        hunt.ping(host.player, 30.0);
        assertEquals(3, hullbreaker.getInterestLevel());
        assertNull(hullbreaker.m_5448_());
        hunt.ping(host.player, 30.0);
        assertEquals(5, hullbreaker.getInterestLevel());
        assertEquals(host.player, hullbreaker.m_5448_());

        // Calming drops the target, but not while the hullbreaker is locked on its attacker;
        // a retreat drops it too until a ping ends the retreat.
        hunt.calm();
        assertNull(hullbreaker.m_5448_());
        hunt.lockOn(host.player);
        assertEquals(host.player.m_19879_(), hunt.lockedOn());
        hunt.calm();
        // Locked on its attacker, the hullbreaker keeps the player as target through calm().
        assertEquals(host.player, hullbreaker.m_5448_());
        // A second hunt with an empty goal selector and a no-op interest setter, used only to
        // watch the retreat state.
        HullbreakerHunt other = new HullbreakerHunt(hullbreaker(host.overworld, 0, 40, 0), new net.minecraft.world.entity.ai.goal.GoalSelector(), i -> { });
        other.graceAfterBreak(host.player, host.player);
        assertTrue(other.isRetreating());
        // Even a ping at distance 100 ends the retreat.
        other.ping(host.player, 100.0);
        assertFalse(other.isRetreating());
    }

    @Test
    void hullbreakersCallNearPlayersOnJoiningAndThenEveryTwentyToFiftySeconds() {
        channel.clearDeliveries();
        hullbreaker(host.overworld, 100, 64, 0);
        hullbreaker(host.overworld, 400, 64, 0);
        // Of two hullbreakers joining at x 100 and x 400, only one call packet results, and it
        // goes to the player.
        assertEquals(1, sent("DistantCall").size());
        assertEquals(host.player, sent("DistantCall").get(0).player());

        // The first pass only schedules; each call comes 20 to 50 s (+1 s for the pass) after the last.
        channel.clearDeliveries();
        // Tick 0 stands for the join call, so the first gap is measured from it.
        List<Integer> calls = new ArrayList<>(List.of(0));
        // 120 seconds at 20 ticks each is 2400 ticks, room for at least two more calls at the
        // longest gap.
        for (int tick = 1; tick <= 120 * 20; tick++) {
            host.ticks(1);
            if (!sent("DistantCall").isEmpty()) {
                calls.add(tick);
                // Clearing after each call lets the next non-empty check mark a new call.
                channel.clearDeliveries();
            }
        }
        assertTrue(calls.size() >= 3, calls.toString());
        for (int i = 1; i < calls.size(); i++) {
            int gap = calls.get(i) - calls.get(i - 1);
            // The bounds in ticks are 380, 19 s, to 1020, 51 s: 20 to 50 s plus the one-second
            // pass, with a second of slack below.
            assertTrue(gap >= 20 * 20 - 20 && gap <= 51 * 20, calls.toString());
        }
    }

    @Test
    void crowdingRemovesAtMostTwoOfTheFurthestUnnamedHullbreakers() {
        // Horizontal distances from the origin: 20, 30, named 155, a 150, b 140, c 135.
        hullbreaker(host.overworld, 20, 64, 0);
        hullbreaker(host.overworld, 0, 64, 30);
        HullbreakerEntity named = hullbreaker(host.overworld, 155, 64, 0);
        named.m_6593_(Component.m_237113_("Old Tom"));
        HullbreakerEntity a = hullbreaker(host.overworld, 0, 64, 150);
        HullbreakerEntity b = hullbreaker(host.overworld, -140, 64, 0);
        HullbreakerEntity c = hullbreaker(host.overworld, 0, 64, -135);
        // After 100 ticks the two furthest unnamed, a at 150 and b at 140, are gone; c at 135
        // waits for the next pass.
        host.ticks(100);
        assertTrue(a.m_213877_() && b.m_213877_(), "the two furthest unnamed ones go");
        assertFalse(c.m_213877_() || named.m_213877_(), "at most two a pass, never a named one");
        host.ticks(100);
        assertTrue(c.m_213877_());
        assertFalse(named.m_213877_());
    }

    @Test
    void hullbreakersNearAPlayerKeepTheirChunksLoaded() {
        HullbreakerEntity near = hullbreaker(host.overworld, 200, 40, 0);
        HullbreakerEntity far = hullbreaker(host.overworld, 600, 40, 0);
        host.ticks(20);
        List<String> tickets = host.overworld.m_7726_().tickets().stream().map(Object::toString)
                .filter(each -> each.contains("abyssalascentcore_hullbreaker")).toList();
        // Near at x 200 lies in chunk 200 / 16 = 12, so its ticket sits at chunk [12, 0] and
        // carries its entity id as value.
        assertTrue(tickets.contains("Ticket[type=abyssalascentcore_hullbreaker, pos=[12, 0], distance=2, value=" + near.m_19879_() + "]"),
                tickets.toString());
        // The hullbreaker at x 600 gets no ticket of this type.
        assertFalse(tickets.stream().anyMatch(each -> each.endsWith("value=" + far.m_19879_() + "]")));
    }

    @Test
    void theLedgerCountsHullbreakersUnloadedNearAPlace() {
        HullbreakerEntity kept = hullbreaker(host.overworld, 50, 30, 50);
        HullbreakerEntity killed = hullbreaker(host.overworld, 60, 30, 50);
        BlockPos here = new BlockPos(40, 30, 40);
        // Both hullbreakers are still loaded, so the ledger has nothing to count yet.
        assertEquals(0, HullbreakerLedger.unloadedWithin(host.overworld, here, 100), "loaded ones don't count");

        // Only the removal for unloading to a chunk enters the ledger; the killed one does not.
        kept.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        killed.m_142687_(Entity.RemovalReason.KILLED);
        assertEquals(1, HullbreakerLedger.unloadedWithin(host.overworld, here, 100));
        // Kept lies about 14.1 blocks from here, the root of 10 squared plus 10 squared, so a
        // radius of 10 misses it.
        assertEquals(0, HullbreakerLedger.unloadedWithin(host.overworld, here, 10));
        assertTrue(host.overworld.m_8895_().m_164858_(s -> null, HullbreakerLedger.NAME) != null, "kept as saved data");
    }

    @Test
    void abyssalSeaPlayersGetTheHullbreakerRadar() throws ReflectiveOperationException {
        ServerLevel sea = host.server.m_129880_(TestServer.ABYSSAL_SEA);
        host.place(sea, 0.5, 64.0, 0.5);
        // Only the hullbreaker at 100, 40, 100 is near enough to be listed; the one at x 400 is
        // left out.
        HullbreakerEntity near = hullbreaker(sea, 100, 40, 100);
        hullbreaker(sea, 400, 40, 0);
        channel.clearDeliveries();
        host.ticks(4);
        List<SimpleChannel.Delivery> radar = sent("HullbreakerRadar");
        assertFalse(radar.isEmpty());
        // The last radar packet lists entity ids, here just the near hullbreaker's.
        int[] ids = (int[]) component(radar.get(radar.size() - 1).message(), "ids");
        assertEquals(1, ids.length);
        assertEquals(near.m_19879_(), ids[0]);
    }

    @Test
    void playersWithTheDarkWaterOffGetTheRadarOutsideTheSeaToo() throws ReflectiveOperationException {
        HullbreakerEntity near = hullbreaker(host.overworld, 60, 40, 0);
        // Turning the dark water effect off makes overworld players radar watchers too.
        host.run("aa debug darkwatereffect false");
        channel.clearDeliveries();
        host.ticks(4);
        List<SimpleChannel.Delivery> radar = sent("HullbreakerRadar");
        assertFalse(radar.isEmpty());
        assertEquals(near.m_19879_(), ((int[]) component(radar.get(radar.size() - 1).message(), "ids"))[0]);

        host.run("aa debug darkwatereffect true");
        channel.clearDeliveries();
        host.ticks(4);
        // With the effect back on, the overworld player gets no radar packets.
        assertTrue(sent("HullbreakerRadar").isEmpty(), "the overworld reports only to watchers");
    }

    @Test
    void aHitOfTwentyOrMoreOnAHullbreakerSoundsTheSubmarineCrash() {
        HullbreakerEntity hullbreaker = hullbreaker(host.overworld, 5, 40, 5);
        // A player attack source, so the hit comes from the player.
        DamageSource hit = host.player.m_269291_().m_269075_(host.player);
        int before = host.overworld.sounds().size();
        hullbreaker.m_6469_(hit, 19.9F);
        // 19.9 is under the threshold of 20, so no sound is added.
        assertEquals(before, host.overworld.sounds().size());
        hullbreaker.m_6469_(hit, 20.0F);
        assertEquals(before + 1, host.overworld.sounds().size());
        ServerLevel.Sound crash = host.overworld.sounds().get(before);
        assertEquals("alexscaves:submarine_destroy", crash.sound().m_11660_().toString());
        // The crash plays at the hullbreaker's position, x 5.0.
        assertEquals(5.0, crash.x());
    }
}
