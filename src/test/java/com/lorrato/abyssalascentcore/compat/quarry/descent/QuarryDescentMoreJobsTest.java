/*
 * The quarry descent jobs that run on the stand-in server without the smasher's mixin mode: the
 * server tick digging an unwatched job's working dimension offline (its ticket loading the dig
 * site's chunks) and delivering parked drops, drops and parked items kept whole through a save,
 * the block events that wake an idle quarry or mark a dimension above as changed, and the smasher
 * upkeep its mixin hands on to.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.SteelQuarry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuarryDescentMoreJobsTest {

    private static TestServer server;
    private static ServerLevel sea;

    /** The overworld over the abyssal sea, joined by vertical portals. */
    @BeforeAll
    static void stack() {
        server = TestServer.get();
        sea = server.server.m_129880_(TestServer.ABYSSAL_SEA);
        TestServer.stack(server.overworld.m_46472_(), sea.m_46472_());
    }

    private static QuarryJob job(BlockPos quarry, AABB box) {
        server.overworld.m_46597_(quarry, SteelQuarry.BLOCK.get().m_49966_());
        QuarryJob job = new QuarryJob(server.overworld.m_46472_(), quarry);
        job.box = box;
        QuarryJobs.of(server.server).map.put(new QuarryKey(job.home, job.quarry), job);
        return job;
    }

    private static void tickUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            server.tick();
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void unwatchedJobDigsItsWorkingDimensionOfflineOnTheServerTick() throws Exception {
        server.place(server.overworld, 0.5, 64, 0.5);
        BlockPos quarry = new BlockPos(1000, 60, 1000);
        QuarryJob job = job(quarry, new AABB(995, 40, 995, 1005, 60, 1005));
        job.variant = "steel";
        job.working = sea.m_46472_();
        List<BlockPos> stone = new ArrayList<>();
        for (int y = 295; y <= 300; y++) {
            for (int x = 999; x <= 1001; x++) {
                for (int z = 999; z <= 1001; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    sea.m_46597_(pos, Blocks.f_50069_.m_49966_());
                    stone.add(pos);
                }
            }
        }
        // 670 ticks nobody watched, at 67 ticks a smash for steel: 10 smashes owed at the next
        // look, each taking three blocks in a column.
        job.lastCounted = server.overworld.m_46467_() - 670;
        tickUntil(() -> job.owed > 0 || job.calculating || !job.removing.isEmpty());
        tickUntil(() -> !job.calculating && job.removing.isEmpty());

        long dug = stone.stream().filter(pos -> sea.m_8055_(pos).m_60795_()).count();
        assertEquals(30, dug);
        assertEquals(0, job.owed);
        // Dug from the top layer down: three layers in nine smashes, then one column of three.
        assertTrue(stone.stream().filter(pos -> pos.m_123342_() >= 298).allMatch(pos -> sea.m_8055_(pos).m_60795_()));
        assertTrue(sea.m_8055_(new BlockPos(999, 295, 999)).m_60795_());
        assertFalse(sea.m_8055_(new BlockPos(999, 295, 1000)).m_60795_());
        assertEquals(30, job.drops.stream().mapToInt(ItemStack::m_41613_).sum(), "the drops are queued for the quarry");
        QuarryJobs.current.map.clear();
    }

    @Test
    void anUnwatchedJobsTicketLoadsTheDigSiteNothingHadLoaded() throws Exception {
        QuarryJob job = job(new BlockPos(2000, 60, 2000), new AABB(1995, 40, 1995, 2020, 60, 2005));
        job.variant = "steel";
        job.working = sea.m_46472_();
        // One stone in the sea; the box's other chunks, there and at home, nothing has loaded.
        BlockPos stone = new BlockPos(2010, 300, 2000);
        sea.m_46597_(stone, Blocks.f_50069_.m_49966_());
        job.lastCounted = server.overworld.m_46467_() - 670;
        tickUntil(() -> sea.m_8055_(stone).m_60795_());
        QuarryJobs.current.map.clear();
    }

    @Test
    void parkedDropsComeOutSixteenStacksEveryTwentyTicks() throws Exception {
        BlockPos quarry = new BlockPos(300, 64, 300);
        server.overworld.m_46597_(quarry, SteelQuarry.BLOCK.get().m_49966_());
        server.place(server.overworld, 300.5, 65, 303.5);
        List<ItemStack> parked = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            parked.add(new ItemStack(Items.f_42009_, 1 + i));
        }
        QuarryJobs.of(server.server).parked.put(new QuarryKey(server.overworld.m_46472_(), quarry), parked);
        AABB above = new AABB(quarry.m_7494_()).m_82400_(1);

        tickUntil(() -> !server.overworld.m_45976_(ItemEntity.class, above).isEmpty());
        // The steel quarry's block entity has no inventory without its mixin: all are thrown out.
        assertEquals(16, server.overworld.m_45976_(ItemEntity.class, above).size());
        assertEquals(13, ((QuarryBlockEntity) server.overworld.m_7702_(quarry)).spinFor);
        tickUntil(() -> server.overworld.m_45976_(ItemEntity.class, above).size() == 20);
        assertTrue(QuarryJobs.current.parked.isEmpty());
    }

    @Test
    void mergedDropsAndParkedItemsPastAByteSurviveASaveAndLoad() {
        QuarryKey key = new QuarryKey(server.overworld.m_46472_(), new BlockPos(400, 64, 400));
        QuarryJob job = new QuarryJob(key.dimension(), key.pos());
        for (int i = 0; i < 3; i++) {
            QuarryDrops.addDrop(job, new ItemStack(Items.f_42009_, 64));
        }
        QuarryJobs saved = new QuarryJobs();
        saved.map.put(key, job);
        saved.parked.put(key, new ArrayList<>(job.drops));

        QuarryJobs loaded = QuarryJobs.load(saved.m_7176_(new CompoundTag()));
        assertEquals(192, loaded.map.get(key).drops.stream().mapToInt(ItemStack::m_41613_).sum());
        assertEquals(192, loaded.parked.get(key).stream().mapToInt(ItemStack::m_41613_).sum());
    }

    @Test
    void blockEventsWakeIdleQuarriesAndMarkChangedDimensions() {
        BlockPos quarry = new BlockPos(-500, 64, -500);
        server.overworld.m_46597_(quarry, SteelQuarry.BLOCK.get().m_49966_());
        AABB box = new AABB(-510, 0, -510, -500, 64, -500);
        // The quarry's mixin marks it idle when its look finds nothing to do.
        QuarryWake.markIdle(server.overworld, quarry, box);
        QuarryKey key = new QuarryKey(server.overworld.m_46472_(), quarry);
        BlockState stone = Blocks.f_50069_.m_49966_();

        // On the box's wall, or a block that is neither minable nor an obstacle: no wake.
        StandInHost.post(new BlockEvent.EntityPlaceEvent(server.overworld, new BlockPos(-510, 40, -505), stone, Blocks.f_50016_.m_49966_(), server.player));
        assertFalse(QuarryWake.WAKING.containsKey(key));
        // Stone strictly inside the box, in the dimension below: the idle quarry wakes.
        StandInHost.post(new BlockEvent.EntityPlaceEvent(sea, new BlockPos(-505, 100, -505), stone, Blocks.f_50016_.m_49966_(), server.player));
        assertTrue(QuarryWake.WAKING.containsKey(key));
        assertTrue(QuarryDescent.TRACED.containsKey(key));
        QuarryWake.unmarkIdle(server.overworld, quarry);
        assertFalse(QuarryJobs.current.idle.containsKey(key));
        QuarryWake.WAKING.clear();

        // A block set inside a job's column (its neighbours told) in a dimension above its working one marks it changed.
        QuarryJob job = job(quarry, box);
        job.working = sea.m_46472_();
        job.above.add(server.overworld.m_46472_());
        job.upperDirty = false;
        sea.m_46597_(new BlockPos(-505, 50, -505), stone);
        assertTrue(job.changed.isEmpty(), "not a dimension above");
        server.overworld.m_46597_(new BlockPos(-505, 50, -505), stone);
        assertEquals(java.util.Set.of(server.overworld.m_46472_()), job.changed);
        assertTrue(job.upperDirty);
        QuarryJobs.current.map.clear();
    }

    @Test
    void smasherUpkeepRescuesTheFallenAndSteersTheIdleHome() {
        BlockPos quarry = new BlockPos(-200, 64, 200);
        server.overworld.m_46597_(quarry, SteelQuarry.BLOCK.get().m_49966_());
        QuarrySmasherEntity smasher = new QuarrySmasherEntity(EntityType.f_20510_, server.overworld);
        smasher.setQuarryPos(quarry);
        // Fallen to the world's bottom minus 8: put back on its quarry block.
        smasher.m_6034_(-190, -72, 210);
        QuarryDescent.rescueIfFallen(smasher);
        assertEquals(-199.5, smasher.m_20185_());
        assertEquals(65.0, smasher.m_20186_());
        smasher.m_6034_(-190, -71.9, 210);
        QuarryDescent.rescueIfFallen(smasher);
        assertEquals(-71.9, smasher.m_20186_());

        // Idle and 5 blocks off, high enough: it floats across at 0.2 a tick; below, it rises first.
        smasher.m_6034_(-196.5, 70, 204.5);
        QuarryDescent.homeIfFinished(smasher);
        assertTrue(smasher.m_20068_());
        assertEquals(-0.12, smasher.m_20184_().f_82479_, 1e-9);
        assertEquals(-0.16, smasher.m_20184_().f_82481_, 1e-9);
        smasher.m_6034_(-196.5, 65, 204.5);
        QuarryDescent.homeIfFinished(smasher);
        assertEquals(0.4, smasher.m_20184_().f_82480_, 1e-9);
        smasher.m_6034_(-199.5, 70, 200.5);
        QuarryDescent.homeIfFinished(smasher);
        assertFalse(smasher.m_20068_(), "arrived: gravity back on");

        // Without a dig-site box, or with no smasher at the site, the quarry is idle.
        QuarryBlockEntity entity = (QuarryBlockEntity) server.overworld.m_7702_(quarry);
        assertEquals(QuarryDescent.State.IDLE, QuarryDescent.update(server.overworld, quarry, entity));
        entity.setMiningBox(new AABB(-205, 0, 195, -195, 64, 205));
        assertEquals(QuarryDescent.State.IDLE, QuarryDescent.update(server.overworld, quarry, entity));
        assertNull(QuarryJobs.current.map.get(new QuarryKey(server.overworld.m_46472_(), quarry)));
    }
}
