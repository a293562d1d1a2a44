/*
 * The Immersive Portals hooks on a booted stand-in server: the overworld, the abyssal sea and the
 * radmagstoric zone joined into one stack by vertical portals, the levitation block placed and
 * broken through Forge's block events, and the chunk-loading, trimming and menu-reach helpers
 * called as their mixins call them.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import static com.lorrato.abyssalascentcore.TestServer.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.NeighbourTrim;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimBand;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimReady;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimmedChunkPackets;
import com.lorrato.abyssalascentcore.depth.across.MenusAcross;
import com.lorrato.abyssalascentcore.util.PackLevels;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.block_manipulation.BlockManipulationServer;
import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.DimensionalChunkPos;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * Every test runs on one shared host and one shared player, so any test that moves the player,
 * changes a setting or flips the player's flight flag puts it back before returning, and the two
 * levitation tests place their blocks far apart so that neither block's reach covers the other
 * test's positions. The stack is built once, before any test, and each test reads it from the
 * player's level: the overworld on top, the sea below it, the zone below the sea. The
 * chunk-loading, trim and menu helpers are called directly with the arguments their mixins would
 * pass, and the levitation block reaches the mod only through posted Forge events.
 */
class PortalJobsTest {

    private static final ResourceKey<Level> ZONE = PackLevels.RADMAGSTORIC_ZONE;
    /**
     * Id of a block from another mod, looked up in the Forge registry so that its default state
     * can be put into the place and break events.
     */
    private static final ResourceLocation LEVITATION = new ResourceLocation("bosses_of_mass_destruction", "levitation_block");

    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
        // The order of the arguments sets the order of the layers, and that is what the neighbour
        // checks below depend on: from the overworld only the sea is adjacent, while the zone is
        // two layers down.
        TestServer.stack(Level.f_46428_, TestServer.ABYSSAL_SEA, ZONE);
    }

    /**
     * A loader centred on chunk 0 0 of the given dimension; the wrappers under test look only at
     * its dimension and its radius.
     */
    private static ChunkLoader loader(ResourceKey<Level> dimension, int radius) {
        return new ChunkLoader(new DimensionalChunkPos(dimension, 0, 0), radius);
    }

    @Test
    void stackedPlayersLoadOnlyTheirLayerAndItsNeighbours() {
        host.place(host.overworld, 0.5, 64, 0.5);
        List<ChunkLoader> passed = new ArrayList<>();
        // The wrapped consumer forwards a loader to passed::add only when it is allowed, so passed
        // ends up holding exactly the loaders that got through.
        Consumer<ChunkLoader> limited = StackNeighbourLoading.limit(passed::add, host.player);
        ChunkLoader own = loader(Level.f_46428_, 8);
        ChunkLoader below = loader(TestServer.ABYSSAL_SEA, 8);
        ChunkLoader twoBelow = loader(ZONE, 8);
        ChunkLoader nether = loader(Level.f_46429_, 8);
        for (ChunkLoader each : List.of(own, below, twoBelow, nether)) {
            limited.accept(each);
        }
        // Traced: own is the player's layer and passes, below is adjacent and passes, twoBelow is
        // dropped, and nether passes because loaders off the stack are not filtered at all.
        assertEquals(List.of(own, below, nether), passed, "the zone is two layers down; the nether is off the stack");

        // Low-memory mode caps loaders into other dimensions only.
        Consumer<ChunkLoader> plain = passed::add;
        // With the setting off, limit hands back the very same consumer instead of a wrapper.
        assertSame(plain, LowMemoryPortalLoading.limit(plain, host.player), "off by default");
        set("performance.lowMemoryMode", true);
        try {
            // The capping wrapper changes each loader's radius in place before passing it on,
            // which is why the asserts below read the radius fields.
            Consumer<ChunkLoader> capped = LowMemoryPortalLoading.limit(plain, host.player);
            ChunkLoader here = loader(Level.f_46428_, 8);
            ChunkLoader there = loader(TestServer.ABYSSAL_SEA, 8);
            ChunkLoader small = loader(TestServer.ABYSSAL_SEA, 2);
            capped.accept(here);
            capped.accept(there);
            capped.accept(small);
            // Same dimension as the player, so the radius is left at 8.
            assertEquals(8, here.radius);
            // Another dimension: the radius goes from 8 down to 4.
            assertEquals(4, there.radius);
            // A radius already below the cap stays at 2.
            assertEquals(2, small.radius);
        } finally {
            set("performance.lowMemoryMode", false);
        }
    }

    @Test
    void aLevitationBlockLetsPlayersFlyNearIt() {
        BlockState levitation = ForgeRegistries.BLOCKS.getValue(LEVITATION).m_49966_();
        BlockPos pos = new BlockPos(40, 10, 40);
        // Only the event is posted and the level is never changed, so the block is known to the
        // mod only through this event.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(host.overworld, pos, levitation,
                Blocks.f_50069_.m_49966_(), host.player));

        // Only the horizontal distance counts. Blocks in other layers count once the pack's stack
        // layers (a data pack registry) name both dimensions; this world has none.
        host.place(host.overworld, 45.5, 64, 45.5);
        // From 45.5, 45.5 to the block at 40, 40 is about 5 to 5.5 blocks on each axis, under 8
        // horizontally, even though the player stands 54 blocks higher.
        LevitationAcross.tickFlight(host.player, 8.0);
        assertTrue(host.player.m_150110_().f_35936_);
        // Moving x to 60.5 puts the player about 20 blocks away, well past the reach of 8.
        host.place(host.overworld, 60.5, 64, 45.5);
        LevitationAcross.tickFlight(host.player, 8.0);
        assertFalse(host.player.m_150110_().f_35936_, "flight is taken away out of reach");

        host.place(host.overworld, 45.5, 64, 45.5);
        // The player is back inside the reach, so no flight afterwards can only mean the break
        // event removed the block.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(host.overworld, pos, levitation, host.player));
        LevitationAcross.tickFlight(host.player, 8.0);
        assertFalse(host.player.m_150110_().f_35936_, "a broken block is forgotten");
        // Puts the player back at the origin for the other tests.
        host.place(host.overworld, 0.5, 64, 0.5);
    }

    @Test
    void aPlayerWhoCouldAlreadyFlyKeepsFlightAfterLeavingALevitationBlock() {
        BlockState levitation = ForgeRegistries.BLOCKS.getValue(LEVITATION).m_49966_();
        // Placed at -40, -40 so that it is far from the block at 40, 40 used in the test above.
        BlockPos pos = new BlockPos(-40, 10, -40);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(host.overworld, pos, levitation,
                Blocks.f_50069_.m_49966_(), host.player));
        // Flight given by something else, as another mod gives it.
        host.player.m_150110_().f_35936_ = true;
        // The flag is already on when the first tick runs inside reach, so the block has not
        // granted it, and leaving reach must not clear it.
        try {
            host.place(host.overworld, -35.5, 64, -35.5);
            LevitationAcross.tickFlight(host.player, 8.0);
            host.place(host.overworld, -60.5, 64, -35.5);
            LevitationAcross.tickFlight(host.player, 8.0);
            assertTrue(host.player.m_150110_().f_35936_, "flight the block never gave is not taken away");
        } finally {
            // Clears the flag, forgets the block and moves the player back, so later tests start
            // from the usual state.
            host.player.m_150110_().f_35936_ = false;
            MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(host.overworld, pos, levitation, host.player));
            host.place(host.overworld, 0.5, 64, 0.5);
        }
    }

    @Test
    void neighbourChunksGoWholeUntilEveryTrimPartIsIn() {
        host.place(host.overworld, 0.5, 64, 0.5);
        ServerLevel sea = host.server.m_129880_(TestServer.ABYSSAL_SEA);
        ServerLevel zone = host.server.m_129880_(ZONE);
        // The sea is directly below the player's overworld.
        assertTrue(NeighbourTrim.isNeighbour(host.player, sea));
        // The zone is two layers down, so it is not a neighbour.
        assertFalse(NeighbourTrim.isNeighbour(host.player, zone));
        // The player's own level is never its own neighbour.
        assertFalse(NeighbourTrim.isNeighbour(host.player, host.overworld));
        // Each trim mixin reports its part when its target class loads; until all four have, chunks go whole.
        TrimReady.applied(TrimReady.Part.SENDING);
        TrimReady.applied(TrimReady.Part.CROSSING);
        TrimReady.applied(TrimReady.Part.UPDATES);
        assertFalse(TrimReady.ready());
        // Three parts in are not enough: chunk 0 0 of the sea still gets the FULL band.
        assertEquals(TrimBand.FULL, NeighbourTrim.band(host.player, sea, sea.m_6325_(0, 0)));
        TrimReady.applied(TrimReady.Part.PACKET);
        assertTrue(TrimReady.ready());
    }

    /**
     * One record for each getPos call: the indices of the sections that are cut, the sum of
     * cutSize over them, the bytes writeCut really put out, and the positions of the block
     * entities kept.
     */
    private record Data(List<Integer> cut, int size, int written, Set<BlockPos> kept) {
    }

    @Test
    void aCutPacketBlanksTheSectionsOutsideItsBandAndLeavesOutTheirBlockEntities() {
        ServerLevel sea = host.server.m_129880_(TestServer.ABYSSAL_SEA);
        List<Data> built = new ArrayList<>();
        // The stand-in packet builds no chunk data, so the chunk's getPos, which the packet
        // constructor calls first, does there what MixinChunkPacketDataTrim does while the data is built.
        LevelChunk chunk = new LevelChunk(sea, new ChunkPos(40, 40)) {
            @Override
            public ChunkPos m_7697_() {
                List<Integer> cut = new ArrayList<>();
                FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
                int size = 0;
                // The cut and kept sections together make 22 plus 2, which is 24 sections for the
                // sea's chunk.
                for (int i = 0; i < m_7103_().length; i++) {
                    LevelChunkSection section = m_7103_()[i];
                    if (TrimmedChunkPackets.isCut(this, section)) {
                        cut.add(i);
                        size += TrimmedChunkPackets.cutSize(section);
                        TrimmedChunkPackets.writeCut(section, buffer);
                    }
                }
                // The data is recorded first and then the real position is returned, so the packet
                // goes on building as usual.
                built.add(new Data(cut, size, buffer.readableBytes(), TrimmedChunkPackets.keptBlockEntities(this, m_62954_()).keySet()));
                return super.m_7697_();
            }
        };
        // Chunk 40 40 covers blocks 640 to 655, so both barrels are in it; y -45 sits inside the
        // band of sections 1 to 2, as the kept set shows, and y 100 lies above the band.
        BlockPos inBand = new BlockPos(640, -45, 640);
        BlockPos above = new BlockPos(641, 100, 641);
        chunk.m_142169_(new BarrelBlockEntity(inBand, Blocks.f_50618_.m_49966_()));
        chunk.m_142169_(new BarrelBlockEntity(above, Blocks.f_50618_.m_49966_()));
        // Drops anything recorded before the cut, so entry 0 is the first getPos call that cut
        // makes.
        built.clear();
        TrimmedChunkPackets.cut(chunk, sea.m_7726_().m_7827_(), TrimBand.of(1, 2));
        Data data = built.get(0);
        assertEquals(22, data.cut().size(), "every section but 1 and 2");
        assertFalse(data.cut().contains(1) || data.cut().contains(2));
        // Adding up cutSize over the cut sections must give exactly the number of bytes writeCut
        // wrote into the buffer.
        assertEquals(data.size(), data.written(), "the size given is the size written");
        assertEquals(Set.of(inBand), data.kept());
        // Other packets, and this chunk once the cut packet is built, go whole.
        Data after = built.get(built.size() - 1);
        assertTrue(after.cut().isEmpty());
        assertEquals(Set.of(inBand, above), after.kept());
    }

    @Test
    void portalsAreKnownByClassName() {
        // The zombie is built with the same entity type as the portal, so only the class can tell
        // the two apart.
        assertTrue(PortalEntities.isPortal(new Portal(EntityType.f_20501_, host.overworld)));
        assertFalse(PortalEntities.isPortal(new Zombie(EntityType.f_20501_, host.overworld)));
    }

    @Test
    void aMenuOpenedAcrossTheFloorStaysValidWhileItsBlockIsInReach() {
        ServerLevel sea = host.server.m_129880_(TestServer.ABYSSAL_SEA);
        // In the sea, just under its ceiling, straight below the player, who stands at y -63 just
        // above the overworld's floor.
        BlockPos table = new BlockPos(0, 318, 0);
        sea.m_46597_(table, Blocks.f_50091_.m_49966_());
        host.place(host.overworld, 0.5, -63, 0.5);
        // The click on the table just under the overworld's floor is redirected into the sea.
        BlockManipulationServer.SERVER_PLAYER_INTERACTION_REDIRECT.set(sea);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(host.player, InteractionHand.MAIN_HAND, table,
                new BlockHitResult(Vec3.m_82512_(table), Direction.DOWN, table, false)));
        // Cleared as soon as the event has been handled, so later interactions are not sent to the
        // sea.
        BlockManipulationServer.SERVER_PLAYER_INTERACTION_REDIRECT.remove();
        // The menu's access is tied to the sea and the table's position, not to the level the
        // player is in.
        host.player.m_5893_(new SimpleMenuProvider((id, inventory, player) ->
                new CraftingMenu(id, inventory, ContainerLevelAccess.m_39289_(sea, table)), Component.m_237119_()));
        AbstractContainerMenu menu = host.player.f_36096_;
        // As the player tick asks: vanilla's distance says no, the reach through the floor says yes.
        assertFalse(menu.m_6875_(host.player));
        // stillValid receives vanilla's false as its third argument and turns it into true while
        // the table can still be reached through the floor.
        assertTrue(MenusAcross.stillValid(menu, host.player, menu.m_6875_(host.player)));
        // Replaces the block at the table's position, so the reach check finds no table there.
        sea.m_46597_(table, Blocks.f_50016_.m_49966_());
        assertFalse(MenusAcross.stillValid(menu, host.player, menu.m_6875_(host.player)), "the table is gone");
        host.player.m_6915_();
    }
}
