/*
 * Boots the mods on the stand-in host and checks the items part as a player meets it: the blocks,
 * items and creative tab AbyssalAscentItems registers (pickaxes gathered by tier), the
 * flashlight's toggle, the uranium battery's charge, bar and anvil recharge, the Dinopedia's
 * record and book, and the lore items' tooltip.
 */
package com.lorrato.abyssalascentcore.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.items.battery.UraniumBatteryItem;
import com.lorrato.abyssalascentcore.items.dinopedia.Dinopedia;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ItemsTest {

    private static final ResourceLocation ROD = new ResourceLocation("alexscaves", "uranium_rod");

    @BeforeAll
    static void boot() {
        Worldgen.boot();
        // Alex's Caves' rod, as the partner registers it.
        if (!ForgeRegistries.ITEMS.containsKey(ROD)) {
            ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(ROD, new Item(new Item.Properties()));
        }
    }

    private static ItemStack stack(String path) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("abyssal_ascent", path)));
    }

    @Test
    void blocksItemsAndTheTabAreRegistered() throws Exception {
        for (String block : AbyssalAscentItems.blockNames()) {
            ResourceLocation id = new ResourceLocation("abyssal_ascent", block);
            assertTrue(ForgeRegistries.BLOCKS.containsKey(id) && ForgeRegistries.ITEMS.containsKey(id), block);
        }
        assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("abyssal_ascent", "heart_of_the_sea_wall_block")));
        assertFalse(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("abyssal_ascent", "heart_of_the_sea_block")));
        assertEquals(17, AbyssalAscentItems.blockNames().size());
        assertEquals(25, AbyssalAscentItems.itemNames().size());

        // The tab's display generator hands its output to listInOrder.
        List<String> tab = new ArrayList<>();
        CreativeModeTab.Output output = (listed, visibility) -> tab.add(ForgeRegistries.ITEMS.getKey(listed.m_41720_()).m_135815_());
        Method listInOrder = AbyssalAscentItems.class.getDeclaredMethod("listInOrder", CreativeModeTab.Output.class);
        listInOrder.setAccessible(true);
        listInOrder.invoke(null, output);
        assertEquals(53, tab.size());
        assertEquals("flashlight", tab.get(0));
        int ink = tab.indexOf("ink_in_a_bottle");
        assertEquals(List.of("arcane_steel_pickaxe", "ignitium_pickaxe", "sacrificial_pickaxe", "tectonic_emp_pickaxe",
                "abyssal_claws", "sonorous_mauler", "tectonic_abyssal_pickaxe"), tab.subList(ink + 1, ink + 8));
        assertEquals("limestone_uranium_ore", tab.get(52));
    }

    @Test
    void theFlashlightTogglesItsLight() throws Exception {
        ServerPlayer player = Worldgen.player("Diver");
        ItemStack light = stack("flashlight");
        player.m_21008_(InteractionHand.MAIN_HAND, light);
        assertFalse(UnderwaterFlashlightItem.shining(player), "a fresh flashlight is off");
        light.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        assertTrue(UnderwaterFlashlightItem.shining(player));
        assertEquals(InteractionHand.MAIN_HAND, UnderwaterFlashlightItem.shiningHand(player));
        light.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        assertFalse(UnderwaterFlashlightItem.shining(player));
    }

    @Test
    void theBatteryChargesShowsItsBarAndRechargesOnTheAnvil() throws Exception {
        ItemStack battery = stack("uranium_battery");
        assertEquals(UraniumBatteryItem.CAPACITY, UraniumBatteryItem.charge(battery), "no tag reads as full");
        assertFalse(battery.m_41720_().m_142522_(battery));
        UraniumBatteryItem.setCharge(battery, 100_000);
        assertTrue(battery.m_41720_().m_142522_(battery));
        assertEquals(8, battery.m_41720_().m_142158_(battery));
        List<Component> tooltip = new ArrayList<>();
        battery.m_41720_().m_7373_(battery, null, tooltip, TooltipFlag.f_256752_);
        TranslatableContents charge = (TranslatableContents) tooltip.get(0).m_214077_();
        assertEquals("tooltip.abyssal_ascent.uranium_battery.charge", charge.m_237508_());

        AnvilUpdateEvent anvil = new AnvilUpdateEvent(battery, new ItemStack(ForgeRegistries.ITEMS.getValue(ROD)), "", 0, Worldgen.player("Diver"));
        MinecraftForge.EVENT_BUS.post(anvil);
        assertEquals(UraniumBatteryItem.CAPACITY, UraniumBatteryItem.charge(anvil.getOutput()), "clamped at capacity");
        assertEquals(1, anvil.getCost());

        AnvilUpdateEvent full = new AnvilUpdateEvent(stack("uranium_battery"),
                new ItemStack(ForgeRegistries.ITEMS.getValue(ROD)), "", 0, Worldgen.player("Diver"));
        MinecraftForge.EVENT_BUS.post(full);
        assertTrue(full.getOutput().m_41619_(), "a full battery is not recharged");
    }

    @Test
    void theDinopediaRecordsOnceAndOpensAsABook() throws Exception {
        ServerPlayer player = Worldgen.player("Diver");
        ResourceLocation creature = new ResourceLocation("alexscaves", "subterranodon");
        assertTrue(Dinopedia.discover(player, creature));
        assertFalse(Dinopedia.discover(player, creature), "only the first time counts");
        assertTrue(Dinopedia.of(player).contains(creature));

        ItemStack book = stack("dinopedia");
        player.m_21008_(InteractionHand.MAIN_HAND, book);
        assertEquals(InteractionResult.CONSUME,
                book.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND).m_19089_(),
                "with no creature in front the book opens");
    }

    @Test
    void loreItemsTellTheirStoryInTheTooltip() {
        ItemStack lexpandion = stack("lexpandion");
        List<Component> tooltip = new ArrayList<>();
        lexpandion.m_41720_().m_7373_(lexpandion, null, tooltip, TooltipFlag.f_256752_);
        assertEquals("tooltip.abyssal_ascent.lexpandion", ((TranslatableContents) tooltip.get(0).m_214077_()).m_237508_());
    }
}
