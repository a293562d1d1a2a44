/*
 * The Immersive Portals hooks on a booted stand-in server: the overworld, the abyssal sea and the
 * radmagstoric zone joined into one stack by vertical portals, the levitation block placed and
 * broken through Forge's block events, and the chunk-loading and trimming helpers called as their
 * mixins call them. Cut chunk sending stays off: TrimReady.Part.PACKET has no mixin to apply it.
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
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.DimensionalChunkPos;
import qouteall.imm_ptl.core.portal.Portal;

class PortalJobsTest {

    private static final ResourceKey<Level> ZONE = PackLevels.RADMAGSTORIC_ZONE;
    private static final ResourceLocation LEVITATION = new ResourceLocation("bosses_of_mass_destruction", "levitation_block");

    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
        TestServer.stack(Level.f_46428_, TestServer.ABYSSAL_SEA, ZONE);
    }

    private static ChunkLoader loader(ResourceKey<Level> dimension, int radius) {
        return new ChunkLoader(new DimensionalChunkPos(dimension, 0, 0), radius);
    }

    @Test
    void stackedPlayersLoadOnlyTheirLayerAndItsNeighbours() {
        host.place(host.overworld, 0.5, 64, 0.5);
        List<ChunkLoader> passed = new ArrayList<>();
        Consumer<ChunkLoader> limited = StackNeighbourLoading.limit(passed::add, host.player);
        ChunkLoader own = loader(Level.f_46428_, 8);
        ChunkLoader below = loader(TestServer.ABYSSAL_SEA, 8);
        ChunkLoader twoBelow = loader(ZONE, 8);
        ChunkLoader nether = loader(Level.f_46429_, 8);
        for (ChunkLoader each : List.of(own, below, twoBelow, nether)) {
            limited.accept(each);
        }
        assertEquals(List.of(own, below, nether), passed, "the zone is two layers down; the nether is off the stack");

        // Low-memory mode caps loaders into other dimensions only.
        Consumer<ChunkLoader> plain = passed::add;
        assertSame(plain, LowMemoryPortalLoading.limit(plain, host.player), "off by default");
        set("performance.lowMemoryMode", true);
        try {
            Consumer<ChunkLoader> capped = LowMemoryPortalLoading.limit(plain, host.player);
            ChunkLoader here = loader(Level.f_46428_, 8);
            ChunkLoader there = loader(TestServer.ABYSSAL_SEA, 8);
            ChunkLoader small = loader(TestServer.ABYSSAL_SEA, 2);
            capped.accept(here);
            capped.accept(there);
            capped.accept(small);
            assertEquals(8, here.radius);
            assertEquals(4, there.radius);
            assertEquals(2, small.radius);
        } finally {
            set("performance.lowMemoryMode", false);
        }
    }

    @Test
    void aLevitationBlockLetsPlayersFlyNearIt() {
        Block block = ForgeRegistries.BLOCKS.getValue(LEVITATION);
        if (block == null) {
            block = new Block(BlockBehaviour.Properties.m_284310_());
            ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(LEVITATION, block);
        }
        BlockState levitation = block.m_49966_();
        BlockPos pos = new BlockPos(40, 10, 40);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(host.overworld, pos, levitation,
                Blocks.f_50069_.m_49966_(), host.player));

        // Only the horizontal distance counts. Blocks in other layers count once the pack's stack
        // layers (a data pack registry) name both dimensions; this world has none.
        host.place(host.overworld, 45.5, 64, 45.5);
        LevitationAcross.tickFlight(host.player, 8.0);
        assertTrue(host.player.m_150110_().f_35936_);
        host.place(host.overworld, 60.5, 64, 45.5);
        LevitationAcross.tickFlight(host.player, 8.0);
        assertFalse(host.player.m_150110_().f_35936_, "flight is taken away out of reach");

        host.place(host.overworld, 45.5, 64, 45.5);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(host.overworld, pos, levitation, host.player));
        LevitationAcross.tickFlight(host.player, 8.0);
        assertFalse(host.player.m_150110_().f_35936_, "a broken block is forgotten");
        host.place(host.overworld, 0.5, 64, 0.5);
    }

    @Test
    void neighbourChunksGoWholeUntilEveryTrimPartIsIn() {
        host.place(host.overworld, 0.5, 64, 0.5);
        ServerLevel sea = host.server.m_129880_(TestServer.ABYSSAL_SEA);
        ServerLevel zone = host.server.m_129880_(ZONE);
        assertTrue(NeighbourTrim.isNeighbour(host.player, sea));
        assertFalse(NeighbourTrim.isNeighbour(host.player, zone));
        assertFalse(NeighbourTrim.isNeighbour(host.player, host.overworld));
        // The three mixins in the checkout report their parts; PACKET's has none.
        TrimReady.applied(TrimReady.Part.SENDING);
        TrimReady.applied(TrimReady.Part.CROSSING);
        TrimReady.applied(TrimReady.Part.UPDATES);
        assertFalse(TrimReady.ready());
        assertEquals(TrimBand.FULL, NeighbourTrim.band(host.player, sea, sea.m_6325_(0, 0)));
    }

    @Test
    void portalsAreKnownByClassName() {
        assertTrue(PortalEntities.isPortal(new Portal(EntityType.f_20501_, host.overworld)));
        assertFalse(PortalEntities.isPortal(new Zombie(EntityType.f_20501_, host.overworld)));
    }
}
