/*
 * The structure processors a processor list names: each is read through its registered codec and
 * run while a template is placed on a stand-in level.
 */
package com.lorrato.abyssalascentcore.worldgen;

import static com.lorrato.abyssalascentcore.worldgen.Worldgen.template;
import static com.lorrato.abyssalascentcore.worldgen.Worldgen.count;
import static com.lorrato.abyssalascentcore.worldgen.Worldgen.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each test captures a template from one level, places it on a new level with one decoded
 * processor, and reads back blocks and block-entity data.
 */
class ProcessorsTest {

    @BeforeAll
    static void boot() {
        Worldgen.boot();
    }

    /**
     * The registry holds processor types; m_74469_ on the entry gives the codec the config is
     * decoded with.
     */
    private static StructureProcessor processor(String id, String config) {
        return Worldgen.decode(Worldgen.entry(Registries.f_256983_, id).m_74469_(), config);
    }

    /**
     * Each call gets a fresh level; seed 3 for both the settings and placement makes every roll
     * repeat between runs.
     */
    private static ServerLevel placed(StructureTemplate template, StructureProcessor processor) {
        ServerLevel level = Worldgen.level();
        StructurePlaceSettings settings = new StructurePlaceSettings().m_230324_(RandomSource.m_216335_(3L))
                .m_74383_(processor);
        template.m_230328_(level, BlockPos.f_121853_, BlockPos.f_121853_, settings, RandomSource.m_216335_(3L), 2);
        return level;
    }

    /**
     * Reads the saved tag of the block entity at the position.
     */
    private static CompoundTag saved(ServerLevel level, int x, int y, int z) {
        return level.m_7702_(new BlockPos(x, y, z)).m_187480_();
    }

    @Test
    void mineBarrelsLootsOrFloodsEachBarrel() {
        ServerLevel source = Worldgen.level();
        // Four barrels along x at y 0 with stone over the first, captured as a 4 by 2 by 1
        // template.
        fill(source, 0, 0, 0, 3, 0, 0, Blocks.f_50618_);
        source.m_7731_(new BlockPos(0, 1, 0), Blocks.f_50069_.m_49966_(), 2);
        StructureTemplate barrels = template(source, 4, 2, 1);

        // Chance 1.0 keeps all four barrels and gives each the loot table and a seed.
        ServerLevel kept = placed(barrels, processor("mine_barrels",
                "{'chance':1.0,'loot_table':'abyssal_ascent:chests/mine'}"));
        assertEquals(4, count(kept, 0, 0, 0, 3, 0, 0, Blocks.f_50618_));
        assertEquals("abyssal_ascent:chests/mine", saved(kept, 2, 0, 0).m_128461_("LootTable"));
        assertTrue(saved(kept, 2, 0, 0).m_128441_("LootTableSeed"));

        ServerLevel flooded = placed(barrels, processor("mine_barrels",
                "{'chance':0.0,'loot_table':'abyssal_ascent:chests/mine'}"));
        // Chance 0.0 turns all four barrels into water, while the stone above passes through
        // unchanged.
        assertEquals(4, count(flooded, 0, 0, 0, 3, 0, 0, Blocks.f_49990_));
        assertEquals(Blocks.f_50069_, flooded.m_8055_(new BlockPos(0, 1, 0)).m_60734_(), "other blocks pass");

        ServerLevel chests = placed(barrels, processor("mine_barrels",
                "{'chance':0.0,'loot_table':'abyssal_ascent:chests/mine','barrel':'minecraft:chest'}"));
        // Naming the chest as the block to roll leaves the barrels untouched even at chance 0.0.
        assertEquals(4, count(chests, 0, 0, 0, 3, 0, 0, Blocks.f_50618_), "only the named block is rolled");
    }

    @Test
    void fillContainersFillsOnlyContainersWithoutLoot() {
        ServerLevel source = Worldgen.level();
        fill(source, 0, 0, 0, 1, 0, 0, Blocks.f_50618_);
        source.m_7731_(new BlockPos(2, 0, 0), Blocks.f_50069_.m_49966_(), 2);
        CompoundTag own = new CompoundTag();
        // The barrel at x 1 gets its own loot table before capture, so the processor must keep it.
        own.m_128359_("LootTable", "minecraft:chests/own");
        source.m_7702_(new BlockPos(1, 0, 0)).m_142466_(own);

        ServerLevel level = placed(template(source, 3, 1, 1), processor("fill_containers",
                "{'chest_loot':'abyssal_ascent:chests/infinite_mineshaft',"
                        + "'barrel_loot':'abyssal_ascent:chests/infinite_mineshaft_barrel'}"));
        // The barrel without loot gets barrel_loot, not chest_loot; the stone at x 2 is left as it
        // was.
        assertEquals("abyssal_ascent:chests/infinite_mineshaft_barrel", saved(level, 0, 0, 0).m_128461_("LootTable"));
        assertEquals("minecraft:chests/own", saved(level, 1, 0, 0).m_128461_("LootTable"));
        assertEquals(Blocks.f_50069_, level.m_8055_(new BlockPos(2, 0, 0)).m_60734_());
    }

    @Test
    void footBlendSwapsTheLowLayersFadingUpward() {
        ServerLevel source = Worldgen.level();
        // A solid stone block 16 by 6 by 16, so each layer holds 256 blocks.
        fill(source, 0, 0, 0, 15, 5, 15, Blocks.f_50069_);
        StructureTemplate column = template(source, 16, 6, 16);

        ServerLevel level = placed(column, processor("foot_blend",
                "{'height':4,'replace':['minecraft:stone'],'with':{'state':{'Name':'minecraft:dirt'}}}"));
        int[] dirt = new int[6];
        for (int y = 0; y < 6; y++) {
            dirt[y] = count(level, 0, y, 0, 15, y, 15, Blocks.f_50493_);
        }
        // 256 is the whole 16 by 16 layer, so every stone at y 0 becomes dirt.
        assertEquals(256, dirt[0], "layer 0 is always blended");
        assertTrue(dirt[1] > dirt[3] && dirt[3] > 0, "fewer swaps higher up");
        // Fewer than 128, half a layer, are swapped at y 3, one below the height of 4.
        assertTrue(dirt[3] < 128, "about a quarter at layer 3");
        // Layers 4 and 5, at or above height, keep all their stone.
        assertEquals(0, dirt[4] + dirt[5], "nothing at or above height");

        // Only dirt is listed for replacement, so the all-stone template gets no gravel and the
        // origin still holds a block.
        ServerLevel untouched = placed(column, processor("foot_blend",
                "{'height':4,'replace':['minecraft:dirt'],'with':{'state':{'Name':'minecraft:gravel'}}}"));
        assertEquals(0, count(untouched, 0, 0, 0, 15, 5, 15, Blocks.f_49994_), "unlisted blocks are kept");
        assertFalse(untouched.m_8055_(BlockPos.f_121853_).m_60795_());
    }
}
