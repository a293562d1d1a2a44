/*
 * Checks the dimension stack as the mod reads it from Immersive Portals' vertical portals: the
 * layers top first with their y-ranges, positions carried across the plane between two layers,
 * distances from the top, a stack rebuilt after invalidate, and no stack without joined portals.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.imm_ptl.peripheral.dim_stack.DimStackEntry;
import qouteall.imm_ptl.peripheral.dim_stack.DimStackInfo;

class DimensionStackTest {

    /**
     * The ids given to the middle and bottom levels; they reappear in the expected stack entries.
     */
    private static final ResourceLocation SEA = new ResourceLocation("abyssal_ascent", "abyssal_sea");
    private static final ResourceLocation ZONE = new ResourceLocation("abyssal_ascent", "radmagstoric_zone");

    /**
     * The server and its three levels are built again before each test.
     */
    private MinecraftServer server;
    private ServerLevel top;
    private ServerLevel middle;
    private ServerLevel bottom;

    @BeforeEach
    void world() throws Exception {
        // Lists imm_ptl_core as loaded; forget clears the list again after each test.
        ModList.get().add("imm_ptl_core", null, null);
        server = new MinecraftServer(Files.createTempDirectory("stack").toFile());
        // Makes this server the current one for anything that reaches it through
        // ServerLifecycleHooks; forget unsets it.
        ServerLifecycleHooks.setCurrentServer(server);
        // Three stacked ranges: top from y 0 over 256 blocks, middle from -64 over 384, bottom
        // from 0 over 128.
        top = level(Level.f_46428_.m_135782_(), 0, 256);
        middle = level(SEA, -64, 384);
        bottom = level(ZONE, 0, 128);
        // Drops any stack kept from an earlier test, because stackFor keeps its answer until
        // invalidated.
        DimensionStack.invalidate();
    }

    @AfterEach
    void forget() {
        ServerLifecycleHooks.setCurrentServer(null);
        ModList.get().clear();
        DimensionStack.invalidate();
    }

    /**
     * Builds a level with the given minimum y and height and adds it to the server, so the stack
     * code can find it by its key.
     */
    private ServerLevel level(ResourceLocation id, int minY, int height) {
        ServerLevel level = new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, id),
                server.m_206579_(), new DimensionType(false, true, false, minY, height, height, 0f),
                minY, height, 1L, new WorldOptions(1L, false));
        server.addLevel(level);
        return level;
    }

    private static DimStackEntry entry(ServerLevel level) {
        return new DimStackEntry(level.m_46472_());
    }

    /**
     * Joins the three levels in the order top, middle, bottom, which is also the order the stack
     * comes back in.
     */
    private void joinAll() {
        new DimStackInfo(List.of(entry(top), entry(middle), entry(bottom)), false).apply();
    }

    @Test
    void portalsMakeTheStackAndCarryPositionsAcross() {
        joinAll();
        List<DimensionStack.Entry> stack = DimensionStack.stackFor(middle);
        // Each entry holds the minimum y and the top y, that is min plus height: for the sea, -64
        // + 384 = 320.
        assertEquals(List.of(new DimensionStack.Entry(Level.f_46428_.m_135782_(), 0, 256),
                new DimensionStack.Entry(SEA, -64, 320),
                new DimensionStack.Entry(ZONE, 0, 128)), stack);

        // Just under the overworld's floor lies the top of the sea: y -3 goes to 317.
        StackSpace.Across down = StackSpace.across(top, -3);
        assertEquals(middle.m_46472_(), down.dimension());
        // Three below the top layer's floor at 0 maps to three below the sea's top at 320, giving
        // 317, while x and z stay the same.
        assertEquals(new BlockPos(5, 317, 7), down.pos(new BlockPos(5, -3, 7)));
        // Above the zone's top the sea's floor: y 130 goes to -62.
        assertEquals(-62.0, StackSpace.across(bottom, 130).y(130), 1e-9);
        // Inside the range, or beyond an end with nothing there, nothing crosses.
        assertNull(StackSpace.across(top, 10));
        // Above the top layer's ceiling at 256 there is no layer, so nothing crosses.
        assertNull(StackSpace.across(top, 300));
        // Top and bottom are not neighbours, because the sea lies between them.
        assertNull(StackSpace.between(top, bottom.m_46472_()));
    }

    @Test
    void distanceFromTopCountsTheLayersAbove() {
        joinAll();
        List<DimensionStack.Entry> stack = DimensionStack.stackFor(top);
        // Within the top layer the distance is its top y minus y: 256 - 200 = 56.
        assertEquals(56.0, DimensionStack.distanceFromTop(stack, Level.f_46428_.m_135782_(), 200), 1e-9);
        // Every full layer above is counted: the top layer's 256, then 320 - 100 = 220 down into
        // the sea, for 476 in all.
        assertEquals(256 + 320 - 100, DimensionStack.distanceFromTop(stack, SEA, 100), 1e-9);
        // A dimension outside the stack gives NaN, not a number.
        assertTrue(Double.isNaN(DimensionStack.distanceFromTop(stack, new ResourceLocation("minecraft", "the_end"), 0)));
    }

    @Test
    void noStackWithoutJoinedPortals() {
        // With no portals joined, stackFor gives an empty list.
        assertEquals(List.of(), DimensionStack.stackFor(top));
        DimStackEntry refusing = entry(middle);
        // The middle entry refuses its link to the previous layer, so the top and middle never
        // join.
        refusing.connectsPrevious = false;
        DimStackInfo.createConnectionBetween(entry(top), refusing, false);
        // compute is called with the server directly, so no kept answer from stackFor stands in
        // the way.
        assertEquals(List.of(), DimensionStack.compute(server));
    }

    @Test
    void keptUntilInvalidated() {
        // This first call keeps the empty stack, and joinAll afterwards is not seen until
        // invalidate.
        assertEquals(List.of(), DimensionStack.stackFor(top));
        joinAll();
        assertEquals(List.of(), DimensionStack.stackFor(top), "kept until told");
        DimensionStack.invalidate();
        assertEquals(3, DimensionStack.stackFor(top).size());
        // Clearing the top level's global portals removes its floor portal; the next invalidate
        // makes the stack be read again without it.
        GlobalPortalStorage.get(top).data.clear();
        DimensionStack.invalidate();
        // Without the overworld's floor portal no layer starts the run any more.
        assertEquals(List.of(), DimensionStack.stackFor(bottom));
    }
}
