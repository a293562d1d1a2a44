/*
 * The performance helpers on a booted stand-in server: the parallel commands
 * typed as the player, and the helpers the mixins hand on to called as those mixins call them:
 * ParallelTicker.begin/run around a level's entity-tick loop, and SpawnThrottle.skip then
 * ParallelSpawning.submit per chunk and flush after the chunk loop.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import static com.lorrato.abyssalascentcore.TestServer.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelSpawning;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelTicker;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelStress;
import com.lorrato.abyssalascentcore.util.LoadedChunks;
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every test shares one server and player; tests that spawn zombies remove them, and tests that
 * change a config value set it back in a finally block.
 */
class PerformanceJobsTest {

    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
    }

    /**
     * Spawns count zombies in a row from (x, 64, x) along x, one block apart, adds each to the
     * overworld and returns them in spawn order.
     */
    private static List<Zombie> zombies(int count, double x) {
        List<Zombie> made = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Zombie zombie = new Zombie(EntityType.f_20501_, host.overworld);
            zombie.m_6034_(x + i, 64, x);
            zombie.m_21530_(); // kept, so far from the player
            host.overworld.m_7967_(zombie);
            made.add(zombie);
        }
        return made;
    }

    /**
     * Takes each zombie out of the shared overworld so later tests count no leftover mobs.
     */
    private static void discard(List<Zombie> zombies) {
        for (Zombie zombie : zombies) {
            zombie.m_146870_();
            host.overworld.removeEntity(zombie);
        }
    }

    @Test
    void moversTakeAPositionInAChunkNotLoadedForImpassable() {
        // A single zombie at x and z 900, far from the player.
        Zombie mover = zombies(1, 900).get(0);
        // Makes sure the mover's own chunk is there before loaded() is asked about it.
        host.overworld.m_46745_(mover.m_20183_());
        // As MixinGoalUtilsLoadedOnly asks before GoalUtils reads a block.
        assertTrue(LoadedChunks.loaded(mover.m_9236_(), mover.m_20183_()));
        assertFalse(LoadedChunks.loaded(mover.m_9236_(), new BlockPos(5000, 64, 5000)));
        // 5000 >> 4 is chunk 312 on both axes; it still holds nothing after the check, so loaded()
        // only looks and never loads.
        assertNull(host.overworld.m_7726_().m_7131_(5000 >> 4, 5000 >> 4), "asking loads nothing");
        discard(List.of(mover));
    }

    @Test
    void aTrialBatchTicksOnWorkersWithinItsWindowOnly() {
        host.place(host.overworld, 0.5, 64, 0.5);
        List<Zombie> mobs = zombies(3, 700);
        // Synchronized because worker threads add their names while the batch runs.
        List<String> threads = Collections.synchronizedList(new ArrayList<>());
        Consumer<Entity> tick = entity -> threads.add(Thread.currentThread().getName());
        // Without a window the guard's collect leaves every tick to the caller.
        assertFalse(ParallelTicker.collect(host.overworld, tick, mobs.get(0)));

        // Starts a trial for zombies with at most 2 ticks taken per pass; the command's value 1
        // means it was accepted.
        assertEquals(1, host.run("aa debug parallel try minecraft:zombie 2").value());
        // begin opens the collection window for this level only; collect refuses everything
        // outside it.
        ParallelTicker.begin(host.overworld);
        assertTrue(ParallelTicker.collect(host.overworld, tick, mobs.get(0)));
        assertTrue(ParallelTicker.collect(host.overworld, tick, mobs.get(1)));
        assertFalse(ParallelTicker.collect(host.overworld, tick, mobs.get(2)), "the trial takes two a pass");
        assertFalse(ParallelTicker.collect(host.server.m_129880_(TestServer.ABYSSAL_SEA), tick, mobs.get(2)),
                "another level's window is not open");
        ParallelTicker.run(host.overworld);
        // Only the two collected ticks ran, one name each; the third zombie was left to the
        // caller.
        assertEquals(2, threads.size());
        assertFalse(ParallelTicker.collect(host.overworld, tick, mobs.get(2)), "run closes the window");
        assertTrue(host.run("aa debug parallel try status").text()
                .contains("trying minecraft:zombie (up to 2 at a time): 2 ticks on workers, 0 failures"));

        // A tick that throws on a worker is told to the trial and does not escape the batch.
        ParallelTicker.begin(host.overworld);
        // The throwing tick is still taken into the batch; the throw only shows up when run
        // executes it.
        assertTrue(ParallelTicker.collect(host.overworld, entity -> { throw new IllegalStateException("boom"); }, mobs.get(0)));
        ParallelTicker.run(host.overworld);
        TestServer.Result off = host.run("aa debug parallel try off");
        // The earlier 2 ticks plus the throwing one make 3 ticks on workers, and the throw is the
        // 1 failure, reported with its exception and message.
        assertTrue(off.text().contains("3 ticks on workers, 1 failures, last: java.lang.IllegalStateException: boom"),
                off.text());
        discard(mobs);
    }

    @Test
    void sweepTriesEachLoadedTypeInTurnAndSumsUp() {
        // With no modded mob types loaded the modded sweep has nothing to try and its command
        // value is 0.
        TestServer.Result modded = host.run("aa debug parallel try modded");
        assertEquals(0, modded.value());
        assertTrue(modded.text().contains("no modded mobs are loaded to try"), modded.text());

        // Two zombies make minecraft:zombie the only loaded type for the full sweep.
        List<Zombie> mobs = zombies(2, 800);
        TestServer.Result all = host.run("aa debug parallel try all 1");
        assertEquals(1, all.value());
        assertTrue(all.text().contains("sweeping 1 mob types, about 1 s in all"), all.text());
        assertTrue(all.text().contains("now trying minecraft:zombie (1 of 1)"), all.text());
        assertTrue(host.run("aa debug parallel try status").text().startsWith("sweeping: 0 of 1 done, now minecraft:zombie"));
        StringBuilder told = new StringBuilder();
        // Polls status many times and keeps every reply, so the assertions find the sweep's result
        // whichever poll printed it.
        for (int i = 0; i < 22; i++) {
            told.append(host.run("aa debug parallel try status").text()).append('\n');
        }
        // Nothing opens a collection window on this host, so the type is never ticked on a worker.
        assertTrue(told.toString().contains("minecraft:zombie NOT TESTED: 0 ticks on workers"), told.toString());
        assertTrue(told.toString().contains("NOT TESTED (1): minecraft:zombie"), told.toString());
        assertTrue(host.run("aa debug parallel try status").text().startsWith("last sweep: 1 types tried"));
        discard(mobs);
    }

    @Test
    void spawningPassesAreTakenOnlyWhenOnAndRunAtFlush() {
        // Synchronized since passes may run on workers as well as on this thread.
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        Runnable pass = () -> ran.add(Thread.currentThread().getName());
        // With the option off, submit refuses the pass and the caller must run it itself.
        assertFalse(ParallelSpawning.submit(host.overworld, pass), "parallelEntities is off by default");
        set("performance.parallelEntities", true);
        // The finally block turns the option back off so no other test spawns on workers.
        try {
            // Fewer passes than the minimum batch run here, one after another.
            assertTrue(ParallelSpawning.submit(host.overworld, pass));
            assertTrue(ParallelSpawning.submit(host.overworld, pass));
            // submit only queues; nothing runs until flush.
            assertTrue(ran.isEmpty());
            ParallelSpawning.flush(host.overworld);
            // Both names are this thread's, so a batch below the minimum size ran on the caller,
            // in submit order.
            assertEquals(List.of(Thread.currentThread().getName(), Thread.currentThread().getName()), ran);

            // A full batch goes to the workers; five throws there send spawning back to the caller.
            ran.clear();
            // Eight throwing passes form a batch big enough to go to the workers.
            for (int i = 0; i < 8; i++) {
                ParallelSpawning.submit(host.overworld, () -> { throw new IllegalStateException("bad pass"); });
            }
            ParallelSpawning.flush(host.overworld);
            // Once off for this run, submit refuses passes as it did when the option was off.
            assertFalse(ParallelSpawning.submit(host.overworld, pass), "switched off after five failures");
            assertTrue(host.run("aa debug parallel").text().contains(
                    "Natural spawning on workers: 2 rounds, 5 chunk passes each"), "report");
            // The report counts all eight throws as failures, though spawning switched off after
            // five.
            assertTrue(host.run("aa debug parallel").text().contains("failures 8 (switched off for this run)"));
        } finally {
            set("performance.parallelEntities", false);
        }
    }

    @Test
    void chunksFarFromPlayersTrySpawningOnOneTickInThree() {
        host.place(host.overworld, 0.5, 64, 0.5);
        // Chunk (0,0) holds the player; chunk (40,40) starts at block 640, far beyond 80 blocks.
        LevelChunk near = host.overworld.m_6325_(0, 0);
        LevelChunk far = host.overworld.m_6325_(40, 40);
        int skipped = 0;
        // Three ticks make one full cycle, so the far chunk is skipped on two and tries on one.
        for (int i = 0; i < 3; i++) {
            assertFalse(SpawnThrottle.skip(host.overworld, near, false), "within 80 blocks of the player");
            assertFalse(SpawnThrottle.skip(host.overworld, far, true), "friendly spawning asked for");
            if (SpawnThrottle.skip(host.overworld, far, false)) {
                skipped++;
            }
            // Advancing a tick moves the one-in-three phase; without it every call would give the
            // same answer.
            host.tick();
        }
        assertEquals(2, skipped);
    }

    @Test
    void levelsTickOneAfterAnotherUnlessSeveralAreBusyAndTheStressRunReports() throws Exception {
        // The tickChildren mixin asks takeOver: one busy level never runs concurrently.
        host.place(host.overworld, 0.5, 64, 0.5);
        LevelParallel.beginTick(host.server);
        // The supplier says one level is busy, and one busy level is not worth running
        // concurrently, so takeOver declines.
        assertFalse(LevelParallel.takeOver(host.server, () -> true));
        // 2,000,000 shows as 2.0 in the levels report, a division by a million.
        LevelParallel.noteSequential(host.overworld, 2_000_000L);
        assertFalse(LevelParallel.foreign(host.overworld));
        // The test thread holds no level, so own gives null and the overworld is not foreign to
        // it.
        assertNull(LevelParallel.own());
        TestServer.Result levels = host.run("aa debug parallel levels");
        assertEquals(1, levels.value());
        assertTrue(levels.text().contains("minecraft:overworld 2.0"), levels.text());

        assertEquals(1, host.run("aa debug parallel levels stress 5").value());
        // A second stress command while one runs is refused with value 0 and this message.
        TestServer.Result again = host.run("aa debug parallel levels stress 5");
        assertEquals(0, again.value());
        assertEquals("a stress run is already going", again.text());
        // A concurrent pass calls onLevelTick after each level's tick; every fifth one does a round
        // against another level with a player (here the overworld, where the player stands).
        ServerLevel zone = host.server.m_129880_(PackLevels.RADMAGSTORIC_ZONE);
        // Five calls hold exactly one fifth call, so one round runs, which is why each operation
        // is reported once.
        for (int i = 0; i < 5; i++) {
            LevelStress.onLevelTick(zone);
        }
        StringBuilder report = new StringBuilder();
        // Stops polling after 8 seconds so a stress run that never ends cannot hang the test.
        long deadline = System.nanoTime() + 8_000_000_000L;
        while (LevelStress.running() && System.nanoTime() < deadline) {
            Thread.sleep(50);
            // Each poll is appended so the finish line is caught by whichever report printed it.
            report.append(host.run("aa debug parallel levels").text());
        }
        String text = report.toString();
        assertTrue(text.contains("stress finished; 1 test items removed; 0 rounds skipped"), text);
        assertTrue(text.contains("ok     1 x read+rewrite block"), text);
        assertTrue(text.contains("ok     1 x add entity"), text);
        assertTrue(text.contains("no operation threw"), text);
    }

    @Test
    void xaeroSavesAtMostOncePerIntervalPerLevel() {
        ServerLevel sea = host.server.m_129880_(TestServer.ABYSSAL_SEA);
        // The first ask in a level is due, the second within the interval is not.
        assertTrue(XaeroSaveLimit.due(host.overworld));
        assertFalse(XaeroSaveLimit.due(host.overworld));
        assertTrue(XaeroSaveLimit.due(sea), "each level has its own interval");
        set("performance.xaeroSaveIntervalSeconds", 0);
        try {
            assertTrue(XaeroSaveLimit.due(host.overworld), "no interval lets every save through");
        } finally {
            set("performance.xaeroSaveIntervalSeconds", 30);
        }
    }

    @Test
    void onlyMainPoolWorkersAreLowered() {
        Thread main = new Thread(() -> { });
        Thread other = new Thread(() -> { });
        WorkerPriority.apply(main, "Main");
        WorkerPriority.apply(other, "IO");
        // A thread of the "Main" pool drops to priority 3; the "IO" thread keeps the normal 5.
        assertEquals(3, main.getPriority());
        assertEquals(Thread.NORM_PRIORITY, other.getPriority());
        Thread low = new Thread(() -> { });
        low.setPriority(Thread.MIN_PRIORITY);
        // A thread already below 3 keeps its lower priority.
        WorkerPriority.apply(low, "Main");
        assertEquals(Thread.MIN_PRIORITY, low.getPriority(), "never raised");
    }

    /**
     * Listener gives an instance method with a result, one that throws a checked exception, and a
     * static method, the three shapes invoke must handle.
     */
    public static final class Listener {
        public String greet(String name) {
            return "hi " + name;
        }

        public void fail() throws Exception {
            throw new java.io.IOException("listener");
        }

        public static void alone() {
        }
    }

    @Test
    void listenersAreInvokedThroughHandlesOrLeftToReflection() throws Exception {
        Listener listener = new Listener();
        assertEquals("hi sam", FastListenerInvoke.invoke(listener, Listener.class.getMethod("greet", String.class),
                new Object[] {"sam"}).value());
        Method fail = Listener.class.getMethod("fail");
        // The checked IOException arrives as itself with its message, not wrapped in a reflection
        // exception.
        java.io.IOException thrown = org.junit.jupiter.api.Assertions.assertThrows(java.io.IOException.class,
                () -> FastListenerInvoke.invoke(listener, fail, null));
        assertEquals("listener", thrown.getMessage());
        // A static listener has no receiver slot: reflection runs it, now and later.
        Method alone = Listener.class.getMethod("alone");
        assertNull(FastListenerInvoke.invoke(null, alone, null));
        assertNull(FastListenerInvoke.invoke(null, alone, null));
    }

    @Test
    void playerSnapshotAnswersSpawnRangeAndNearestPlayer() {
        // The player moves to (100.5, 64, 100.5) so distances below are measured from there.
        host.place(host.overworld, 100.5, 64, 100.5);
        // The snapshot is taken once from the level's players, so it holds the player at this
        // spot.
        LevelPlayers snapshot = new LevelPlayers(host.overworld.m_6907_());
        assertEquals(1, snapshot.count);
        // Chunk (6, 6) is centred on 104, 104; chunk (40, 40) lies 540 blocks off.
        assertEquals(Set.of(host.player), snapshot.closeToChunk(6, 6));
        assertTrue(snapshot.closeToChunk(40, 40).isEmpty());
        Zombie near = new Zombie(EntityType.f_20501_, host.overworld);
        // The near zombie stands 99.5 blocks from the player along x and at the same height,
        // inside 128.
        near.m_6034_(200, 64, 100);
        Zombie far = new Zombie(EntityType.f_20501_, host.overworld);
        far.m_6034_(230, 64, 100);
        assertSame(host.player, snapshot.nearestWithin128(near));
        assertNull(snapshot.nearestWithin128(far), "129.5 blocks is past 128");
        // Puts the player back at the origin where the other tests expect them.
        host.place(host.overworld, 0.5, 64, 0.5);
    }
}
