/*
 * Checks the mining rules on the booted stand-in host: a pickaxe breaks through the levels whose
 * seal blocks its tier harvests, none through a level sealed with bedrock, and the table the server
 * sends at login is what the client answers for a held pickaxe.
 */
package com.lorrato.abyssalascentcore.mining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.depth.stack.StackRegistry;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MiningRulesTest {

    private static final ResourceLocation SEA = new ResourceLocation("abyssal_ascent", "abyssal_sea");
    private static final ResourceLocation ZONE = new ResourceLocation("abyssal_ascent", "radmagstoric_zone");
    private static final ResourceLocation PICKAXE = new ResourceLocation("abyssal_ascent", "tectonic_abyssal_pickaxe");

    @BeforeAll
    static void boot() {
        Worldgen.boot();
    }

    private static StackRegistry.Layer layer(ResourceLocation dimension, int order, ResourceLocation seal) {
        return new StackRegistry.Layer(dimension, order, Optional.empty(), Optional.empty(), seal,
                Optional.empty(), Optional.empty(), 5, true, true, Optional.empty(), Optional.empty());
    }

    @Test
    void pickaxesBreakThroughTheLevelsTheirTierHarvests() {
        ResourceLocation obsidian = new ResourceLocation("minecraft", "obsidian");
        StackRegistry.Layer sea = layer(SEA, 0, obsidian);
        StackRegistry.Layer zone = layer(ZONE, 1, obsidian);

        Map<ResourceLocation, List<ResourceLocation>> table = MiningRules.table(List.of(sea, zone));
        assertEquals(List.of(SEA, ZONE), table.get(PICKAXE));
        assertFalse(table.containsKey(new ResourceLocation("abyssal_ascent", "reforge_hammer")), "only pickaxes");
        assertTrue(MiningRules.table(List.of()).isEmpty());

        // What the login packet hands to the client.
        MiningRules.receive(table);
        assertEquals(List.of(SEA, ZONE), MiningRules.levelsFor(new ItemStack(ForgeRegistries.ITEMS.getValue(PICKAXE))));
        assertEquals(List.of(), MiningRules.levelsFor(ItemStack.f_41583_));
    }

    @Test
    void noPickaxeBreaksThroughBedrock() {
        StackRegistry.Layer sea = layer(SEA, 0, new ResourceLocation("minecraft", "bedrock"));
        StackRegistry.Layer zone = layer(ZONE, 1, new ResourceLocation("minecraft", "obsidian"));

        assertEquals(List.of(ZONE), MiningRules.table(List.of(sea, zone)).get(PICKAXE));
    }
}
