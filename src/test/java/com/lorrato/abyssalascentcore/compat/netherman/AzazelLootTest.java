/*
 * Azazel's loot on the booted stand-in server, through the helpers his mixins hand on to: the
 * barrel he places filled at once (MixinAzazelDormant), and a container given one of his chest
 * tables filled as the table is set (MixinAzazelLootTableFill). The tables come from a data pack
 * put in the world, which /reload reads.
 */
package com.lorrato.abyssalascentcore.compat.netherman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AzazelLootTest {

    private static final ResourceLocation BARREL = new ResourceLocation("netherman", "chests/azazel_barrel");
    private static final ResourceLocation ALTAR = new ResourceLocation("netherman", "chests/azazel_altar");
    private static final ResourceLocation TOWER = new ResourceLocation("netherman", "chests/tower");
    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
        host.datapack("azazel_chests", Map.of("netherman/loot_tables/chests/azazel_barrel.json", table("minecraft:arrow", 3),
                "netherman/loot_tables/chests/azazel_altar.json", table("minecraft:chest", 2),
                "netherman/loot_tables/chests/tower.json", table("minecraft:chest", 2)));
    }

    /** A chest loot table rolling the item that many times. */
    private static String table(String item, int rolls) {
        return "{\"type\": \"minecraft:chest\", \"pools\": [{\"rolls\": " + rolls
                + ", \"entries\": [{\"type\": \"minecraft:item\", \"name\": \"" + item + "\"}]}]}";
    }

    private static int stacks(Container container) {
        int stacks = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) if (!container.m_8020_(slot).m_41619_()) stacks++;
        return stacks;
    }

    private static BlockEntity at(BlockPos pos) {
        return host.overworld.m_46745_(pos).m_5685_(pos, LevelChunk.EntityCreationType.IMMEDIATE);
    }

    @Test
    void theBarrelAzazelPlacesIsFilledAtOnceAndRefilledNotTopped() {
        BlockPos pos = new BlockPos(40, 70, 40);
        BlockState barrel = Blocks.f_50618_.m_49966_();
        // As his tick places it: the placement runs, then the helper gets its result.
        boolean placed = host.overworld.m_46597_(pos, barrel);
        AzazelWake.fillBarrel(host.overworld, pos, barrel, BARREL, placed);
        Container container = (Container) at(pos);
        assertEquals(3, stacks(container));
        assertEquals(Items.f_42412_, container.m_8020_(0).m_41720_());
        AzazelWake.fillBarrel(host.overworld, pos, barrel, BARREL, host.overworld.m_46597_(pos, barrel));
        assertEquals(3, stacks(container), "placed again: the old loot is cleared before the roll");

        // Any other block he places is left alone: no block entity is made for it.
        BlockPos stone = pos.m_7494_();
        BlockState state = Blocks.f_50069_.m_49966_();
        AzazelWake.fillBarrel(host.overworld, stone, state, BARREL, host.overworld.m_46597_(stone, state));
        assertNull(host.overworld.m_7702_(stone));
    }

    @Test
    void onlyAzazelChestTablesAreUnpackedWhenTheyAreSet() {
        RandomizableContainerBlockEntity altar = chest(new BlockPos(50, 70, 40));
        altar.m_59626_(ALTAR, 7L);
        AzazelWake.fillNow(altar, ALTAR);
        assertFalse(altar.m_187482_().m_128441_("LootTable"), "unpacked before anyone opened it");
        assertEquals(2, stacks(altar));

        // Another netherman table, or none, waits for the first opening as usual.
        RandomizableContainerBlockEntity tower = chest(new BlockPos(52, 70, 40));
        tower.m_59626_(TOWER, 7L);
        AzazelWake.fillNow(tower, TOWER);
        assertTrue(tower.m_187482_().m_128441_("LootTable"));
        AzazelWake.fillNow(tower, null);
        assertTrue(tower.m_187482_().m_128441_("LootTable"));
        RandomizableContainerBlockEntity other = chest(new BlockPos(54, 70, 40));
        ResourceLocation foreign = new ResourceLocation("othermod", "chests/azazel_altar");
        other.m_59626_(foreign, 7L);
        AzazelWake.fillNow(other, foreign);
        assertTrue(other.m_187482_().m_128441_("LootTable"), "the namespace must be netherman");
    }

    private static RandomizableContainerBlockEntity chest(BlockPos pos) {
        host.overworld.m_46597_(pos, Blocks.f_50087_.m_49966_());
        return (RandomizableContainerBlockEntity) at(pos);
    }
}
