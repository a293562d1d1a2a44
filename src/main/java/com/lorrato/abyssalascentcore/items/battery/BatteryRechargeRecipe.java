/*
 * Crafting-grid form of the battery recharge. A grid matches only if it holds exactly one uranium
 * battery below capacity, exactly one uranium rod and nothing else, and the result is that battery
 * raised by the same amount the anvil adds. matches and assemble share one scan of the grid, and
 * the overridden entry points at the end forward to them.
 */
package com.lorrato.abyssalascentcore.items.battery;

import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class BatteryRechargeRecipe extends CustomRecipe {

    public BatteryRechargeRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer grid, Level level) {
        return battery(grid) != null;
    }

    public ItemStack assemble(CraftingContainer grid, RegistryAccess registries) {
        ItemStack battery = battery(grid);
        // Returns the empty stack when the grid does not qualify, mirroring matches.
        return battery == null ? ItemStack.f_41583_ : BatteryRecharge.recharged(battery);
    }

    /**
     * Returns the battery to recharge, or null when the grid does not fit. Any stack that is
     * neither a rod nor the first battery rejects the grid at once. A second battery falls through
     * to the rod check and, not being a rod, also rejects it.
     */
    private static ItemStack battery(CraftingContainer grid) {
        ItemStack battery = null;
        int rods = 0;
        for (int i = 0; i < grid.m_6643_(); ++i) {
            ItemStack stack = grid.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            if (stack.m_150930_(AbyssalAscentItems.URANIUM_BATTERY.get()) && battery == null) {
                battery = stack;
            } else if (BatteryRecharge.isRod(stack)) {
                rods++;
            } else {
                return null;
            }
        }
        // The rod count must be exactly one, so two rods fail instead of adding two charges. A
        // full battery also fails, so the recipe never offers a result that adds nothing.
        return battery != null && rods == 1
                && UraniumBatteryItem.charge(battery) < UraniumBatteryItem.CAPACITY
                ? battery : null;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // At least two slots are needed, one for the battery and one for the rod, so a 1x1 grid
        // can never match.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return BatteryRecharge.SERIALIZER.get();
    }

    // Vanilla recipe entry points delegate to the named methods.
    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return assemble(container, access);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        return matches(container, level);
    }
}
