/*
 * The smasher variants' own traits on the booted stand-in server, as the smasher mixin hands on to
 * them: the netherite head smelting drops into ingots (with the recipes and forge tags a data pack
 * gives), the sculk head's tier limit, and the netherite head turning a lava layer into magma,
 * traced in the log only while the common config's quarryLogging switch is on.
 */
package com.lorrato.abyssalascentcore.compat.quarry.variant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.Test;

/**
 * Each test changes shared server state: recipes, item tags, new registry entries, lava placed in
 * the overworld and a config switch. The switch is set back in a finally block.
 */
class SmasherTraitsTest {

    private final TestServer server = TestServer.get();

    /** An item registered under a test's own id. */
    @SuppressWarnings("unchecked")
    private static Item item(String name) {
        // Items are registered under the abyssal_test namespace, so names such as raw_iron are ids
        // in that namespace and not the vanilla items.
        Item item = new Item(new Item.Properties());
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(new ResourceLocation("abyssal_test", name), item);
        return item;
    }

    private static Recipe<?> smelting(String name, Item from, Item to) {
        // A smelting recipe from one item to one stack of another, with 0.7 experience and 200 as
        // the last argument.
        return new AbstractCookingRecipe(RecipeType.f_44108_, new ResourceLocation("minecraft", name), "",
                CookingBookCategory.MISC, Ingredient.m_43929_(from), new ItemStack(to), 0.7F, 200) {
            // The serializer is returned as null because these recipes are only held in memory
            // here.
            @Override public RecipeSerializer<?> m_7707_() { return null; }
        };
    }

    @Test
    void netheritePlatedHeadSmeltsDropsIntoIngotsAndNuggetsOnly() {
        // Dirt is the one vanilla item, and no recipe given here smelts it.
        Item rawIron = item("raw_iron"), ingot = item("iron_ingot"), scrap = item("gold_scrap"),
                nugget = item("gold_nugget"), sand = item("sand"), glass = item("glass"), dirt = Blocks.f_50493_.m_5456_();
        // What a data pack gives: the smelting recipes and the forge tags.
        server.overworld.m_7465_().m_44024_(List.of(smelting("iron_ingot", rawIron, ingot),
                smelting("gold_nugget", scrap, nugget), smelting("glass", sand, glass)));
        ((MappedRegistry<Item>) BuiltInRegistries.f_257033_).bindTags(Map.of(
                ItemTags.create(new ResourceLocation("forge", "ingots")), List.<Holder<Item>>of(BuiltInRegistries.f_257033_.m_263177_(ingot)),
                ItemTags.create(new ResourceLocation("forge", "nuggets")), List.<Holder<Item>>of(BuiltInRegistries.f_257033_.m_263177_(nugget))));

        List<ItemStack> out = SmasherVariants.NETHERITE_PLATED.processDrops(server.overworld, List.of(
                new ItemStack(rawIron, 3), new ItemStack(sand, 2), new ItemStack(scrap), new ItemStack(dirt, 4)));
        assertSame(ingot, out.get(0).m_41720_());
        // The count is carried over: 3 raw iron give 3 ingots.
        assertEquals(3, out.get(0).m_41613_());
        // Glass is no metal and dirt has no recipe: both are kept as dropped, in order.
        assertSame(sand, out.get(1).m_41720_());
        assertEquals(2, out.get(1).m_41613_());
        // Scrap has a recipe whose output is in forge:nuggets, so it is smelted.
        assertSame(nugget, out.get(2).m_41720_());
        assertSame(dirt, out.get(3).m_41720_());
        // There is one output per input, in the same order, with nothing merged or dropped.
        assertEquals(4, out.size());
        assertTrue(SmasherVariants.NETHERITE_PLATED.changesDrops());
        // Other heads hand the very same drops back.
        List<ItemStack> raw = List.of(new ItemStack(rawIron, 3));
        // assertSame checks that the steel head returns the very list it was given.
        assertSame(raw, SmasherVariants.STEEL.processDrops(server.overworld, raw));
    }

    @Test
    void sculkHeadMinesOnlyWhatAStonePickaxeCould() {
        // These blocks require the correct tool to drop anything.
        BlockBehaviour.Properties needsTool = BlockBehaviour.Properties.m_284310_().m_60999_();
        Block ironOre = new Block(needsTool), diamondOre = new Block(needsTool), anvil = new Block(needsTool);
        // Both ores carry the same first tag and differ in the second. The anvil carries neither,
        // so it needs a tool but is tagged for no pickaxe.
        ironOre.tags().addAll(Set.of(BlockTags.f_144282_, BlockTags.f_144286_));
        diamondOre.tags().addAll(Set.of(BlockTags.f_144282_, BlockTags.f_144285_));
        // allowed() gives a predicate over block states, or null when the head has no limit.
        var allowed = SmasherVariants.SCULK.allowed();
        assertTrue(allowed.test(Blocks.f_50069_.m_49966_()));
        assertTrue(allowed.test(ironOre.m_49966_()));
        assertFalse(allowed.test(diamondOre.m_49966_()));
        assertFalse(allowed.test(anvil.m_49966_()), "needs a tool, but not a pickaxe");
        // Heads without a limit give none at all.
        assertEquals(null, SmasherVariants.STEEL.allowed());
    }

    @Test
    void netheritePlatedHeadTurnsALavaLayerIntoMagmaAndLogsItOnlyWhenSwitchedOn() throws Exception {
        TestServer.Log log = TestServer.log();
        List<String> logged = log.lines;

        var level = server.overworld;
        BlockState lava = Blocks.f_49991_.m_49966_(), magma = Blocks.f_50450_.m_49966_();
        AABB dig = new AABB(200, 40, 200, 204, 70, 204);
        // The lava layer at y = 50 runs from 199 to 205, one block past each side of the dig box's
        // 200..204, so the edge sealing can be seen.
        for (int x = 199; x <= 205; x++)
            for (int z = 199; z <= 205; z++) level.m_46597_(new BlockPos(x, 50, z), lava);
        // These two lava blocks sit above the centre, at 51 (inside depth 52) and at 53 (outside
        // it).
        level.m_46597_(new BlockPos(202, 51, 202), lava);
        level.m_46597_(new BlockPos(202, 53, 202), lava);
        // Water breaks the lava layer inside the box, and is also used as a start block that is
        // not lava.
        level.m_46597_(new BlockPos(201, 50, 201), Blocks.f_49990_.m_49966_());

        SmasherVariant head = SmasherVariants.NETHERITE_PLATED;
        assertFalse(head.clearLayer(level, new BlockPos(201, 50, 201), dig, 52, Set.of(), false), "water is not its liquid");
        assertFalse(head.clearLayer(level, new BlockPos(202, 50, 202), null, 52, Set.of(), false), "no dig box");
        // This run starts on lava at the centre, with depth limit 52, inside the box. The last
        // argument is false here, and the logged run below passes true.
        assertTrue(head.clearLayer(level, new BlockPos(202, 50, 202), dig, 52, Set.of(), false));
        assertEquals(magma, level.m_8055_(new BlockPos(203, 50, 203)));
        assertEquals(magma, level.m_8055_(new BlockPos(202, 51, 202)), "the climb up to the depth limit");
        assertEquals(lava, level.m_8055_(new BlockPos(202, 53, 202)), "above the depth limit");
        // x = 200 is the box's edge, so it becomes magma, while x = 199 outside the box stays
        // lava.
        assertEquals(magma, level.m_8055_(new BlockPos(200, 50, 202)), "the edge is sealed");
        assertEquals(lava, level.m_8055_(new BlockPos(199, 50, 202)), "beyond the edge");
        assertEquals(lava, level.m_8055_(new BlockPos(200, 50, 200)), "corners touch no worked column");
        assertEquals(Blocks.f_49990_.m_49966_(), level.m_8055_(new BlockPos(201, 50, 201)));
        assertTrue(logged.stream().noneMatch(line -> line.startsWith("[quarry debug]")), "logging is off by default");

        TestServer.set("logging.quarryLogging", true);
        try {
            // This lava block at y = 45 has no lava next to it, so the run converts just one
            // block, which matches the "1 blocks of" log line.
            level.m_46597_(new BlockPos(202, 45, 202), lava);
            assertTrue(head.clearLayer(level, new BlockPos(202, 45, 202), dig, 45, Set.of(), true));
            // The log line ends "(edges sealed) (calculation)". This run is the one called with
            // true as its last argument.
            assertTrue(logged.stream().anyMatch(line -> line.startsWith("[quarry debug] 1 blocks of")
                    && line.endsWith("(edges sealed) (calculation)")), String.valueOf(logged));
        } finally {
            TestServer.set("logging.quarryLogging", false);
            log.close();
        }
    }
}
