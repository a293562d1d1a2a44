/*
 * The crafting-grid battery recharge on the booted stand-in server, whose data load read the mod's
 * recipe: a crafting table's grid with one battery below capacity and one uranium rod shows the
 * recharged battery, and nothing with a second rod or a stone beside them.
 */
package com.lorrato.abyssalascentcore.items.battery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BatteryRechargeTest {

    @Test
    void theCraftingGridRechargesABatteryWithOneRod() {
        TestServer server = TestServer.get();
        CraftingMenu table = new CraftingMenu(1, server.player.m_150109_(), ContainerLevelAccess.m_39289_(server.overworld, BlockPos.f_121853_));
        ItemStack battery = new ItemStack(AbyssalAscentItems.URANIUM_BATTERY.get());
        UraniumBatteryItem.setCharge(battery, 1000);
        table.m_38853_(1).m_5852_(battery);
        table.m_38853_(5).m_5852_(new ItemStack(ACItemRegistry.URANIUM_ROD.get()));
        assertEquals(82_000, UraniumBatteryItem.charge(table.m_38853_(0).m_7993_()));

        table.m_38853_(9).m_5852_(new ItemStack(ACItemRegistry.URANIUM_ROD.get()));
        assertTrue(table.m_38853_(0).m_7993_().m_41619_(), "two rods");
        table.m_38853_(9).m_5852_(new ItemStack(Blocks.f_50069_));
        assertTrue(table.m_38853_(0).m_7993_().m_41619_(), "a stone");
    }
}
