/*
 * Rules the quarry descent rests on, on the booted stand-in server: frames may not overlap, the
 * closed time of the world is credited to the jobs that existed when it opened (the UTC clock
 * takes its offline path here), and the chain line reaches only players within view distance.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.SteelQuarry;
import com.lorrato.abyssalascentcore.util.UtcClock;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/**
 * Every test here shares the one server from TestServer.get(), so each test puts back what it
 * changes: it breaks the quarries it places, clears the job map and returns the player to the
 * origin.
 */
class QuarryDescentRulesTest {

    private final TestServer server = TestServer.get();

    @Test
    void overlappingFramesAreRefusedAndNearbyPlayersTold() {
        // The two quarries stand 10 blocks apart. The boxes claimed below are 95..105 and 105..115
        // in x, so they share only the face at x = 105.
        BlockPos first = new BlockPos(100, 64, 100);
        BlockPos second = new BlockPos(110, 64, 100);
        server.overworld.m_46597_(first, SteelQuarry.BLOCK.get().m_49966_());
        server.overworld.m_46597_(second, SteelQuarry.BLOCK.get().m_49966_());
        // The player stands at x = 105, between both frames, so the refused claim has a player
        // close enough to warn.
        server.place(server.overworld, 105, 64, 100);
        // The message count is taken first, so the warning is the entry at index before and any
        // extra message shows as a larger size.
        int before = server.player.receivedMessages().size();

        assertTrue(QuarryClaims.claim(server.overworld, first, new AABB(95, 60, 95, 105, 64, 105)));
        // Touching edges count as overlap.
        assertFalse(QuarryClaims.claim(server.overworld, second, new AABB(105, 60, 95, 115, 64, 105)));
        // The refused claim's warning is the first message after the count.
        Component told = server.player.receivedMessages().get(before);
        assertEquals("message.abyssal_ascent.quarry_overlap", ((TranslatableContents) told.m_214077_()).m_237508_());
        // The warning is given at most once per 200 ticks.
        assertFalse(QuarryClaims.claim(server.overworld, second, new AABB(105, 60, 95, 115, 64, 105)));
        // The second refusal came inside the 200 ticks, so the player got one message in all.
        assertEquals(before + 1, server.player.receivedMessages().size());
        // Once the first quarry is gone its claim is stale and the second frame may claim.
        server.overworld.m_7471_(first, false);
        assertTrue(QuarryClaims.claim(server.overworld, second, new AABB(105, 60, 95, 115, 64, 105)));
        // The second quarry goes too, so that its claim is stale for the later tests that share
        // this server.
        server.overworld.m_7471_(second, false);
    }

    @Test
    void closedTimeIsCreditedToTheJobsOpenedWithTheWorld() {
        long started = System.nanoTime();
        // The call returns in well under 5000 ms, and fromNetwork() is false afterwards, so the
        // time read below comes from the offline path.
        UtcClock.syncBlocking(500);
        assertTrue((System.nanoTime() - started) / 1_000_000L < 5_000L, "no network wait");
        assertFalse(UtcClock.fromNetwork());
        long now = UtcClock.now().getAsLong();

        QuarryJobs jobs = QuarryJobs.of(server.server);
        QuarryJob steel = new QuarryJob(server.overworld.m_46472_(), new BlockPos(0, 64, 0));
        steel.variant = "steel";
        QuarryJob finished = new QuarryJob(server.overworld.m_46472_(), new BlockPos(50, 64, 0));
        finished.finished = true;
        // This job is put in the map but left out of openedWith, so it stands for a job made after
        // the world opened.
        QuarryJob later = new QuarryJob(server.overworld.m_46472_(), new BlockPos(90, 64, 0));
        for (QuarryJob job : new QuarryJob[] { steel, finished, later }) {
            jobs.map.put(new QuarryKey(job.home, job.quarry), job);
        }
        // Only these two keys count as open with the world, and one of them is finished, so steel
        // is the one job that can be credited.
        QuarryClosedTime.openedWith = Set.of(new QuarryKey(steel.home, steel.quarry), new QuarryKey(finished.home, finished.quarry));
        QuarryClosedTime.openedAtNanos = System.nanoTime();
        // The last save is put 60000 ms before now, and offlinePending is set so that
        // countClosedTime has something to count.
        jobs.savedUtc = now - 60_000L;
        jobs.offlinePending = true;

        // 60000 ms is 60 s, or 1200 ticks at 20 a second, and 1200 / 67 = 17.9, which integer
        // division cuts to 17.
        QuarryClosedTime.countClosedTime(server.server);
        // 60 s closed = 1200 ticks; at 67 ticks a smash the steel job is owed 17.
        assertEquals(17, steel.owed);
        assertEquals(0, finished.owed);
        assertEquals(0, later.owed);
        // With offlinePending now false, the second call below leaves owed at 17.
        assertFalse(jobs.offlinePending);
        // Counted once per opening.
        QuarryClosedTime.countClosedTime(server.server);
        assertEquals(17, steel.owed);

        // At most 30 days are credited.
        steel.owed = 0;
        // Both counters are zeroed so that the capped run starts from nothing.
        steel.credit = 0;
        jobs.savedUtc = UtcClock.now().getAsLong() - 40L * 24 * 60 * 60 * 1000;
        jobs.offlinePending = true;
        QuarryClosedTime.countClosedTime(server.server);
        // 30 days are 51,840,000 ticks, and 51,840,000 / 67 = 773,731 with 23 ticks left over. The
        // extra 10 of the 40 days add nothing.
        assertEquals(30L * 24 * 60 * 60 * 20 / 67, steel.owed);
        jobs.map.clear();
    }

    @Test
    void chainLineReachesOnlyPlayersWithinViewDistance() throws Exception {
        SimpleChannel channel = TestServer.channel();
        // The view distance is set to 10 chunks, which is 160 blocks.
        server.server.m_6846_().m_11217_(10);
        QuarrySmasherEntity top = new QuarrySmasherEntity(EntityType.f_20510_, server.overworld);
        top.m_6034_(0, 64, 0);
        float[] line = { 0, 64.25F, 0, 0, 20.75F, 0 };

        // The player is about 141 blocks from the smasher horizontally, inside the 160 blocks, so
        // exactly one packet goes out.
        server.place(server.overworld, 100, 64, 100);
        // Deliveries are cleared so that only this broadcast's packets are counted.
        channel.clearDeliveries();
        QuarryUpkeep.broadcast(server.server, server.overworld.m_46472_(), 7L, Map.of(), line, 0.5F, top);
        assertEquals(1, channel.deliveries().size());
        Object sent = channel.deliveries().get(0).message();
        assertEquals("QuarryChain", sent.getClass().getSimpleName());

        // At about 212 blocks away the player is past the 160 blocks, so nothing is sent.
        server.place(server.overworld, 150, 64, 150);
        channel.clearDeliveries();
        QuarryUpkeep.broadcast(server.server, server.overworld.m_46472_(), 7L, Map.of(), line, 0.5F, top);
        assertTrue(channel.deliveries().isEmpty());
        // The player goes back to the origin, where other tests expect it.
        server.place(server.overworld, 0.5, 64, 0.5);
    }
}
