/*
 * Declares block, item, block entity type and menu type registers under the abyssal_ascent
 * namespace, each with one steel_quarry entry. Nothing reaches the game until register wires the
 * registers and the creative-tab listener onto the mod bus and sets the flag that
 * QuarryInventoryHooks reads before using MENU. The item and block entity suppliers call
 * BLOCK.get() when they run, so they depend on BLOCKS being wired to the same bus.
 */
package com.lorrato.abyssalascentcore.compat.quarry.inventory;

import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The steel quarry: its block, item, block entity and a 72-slot, eight-row
 * chest menu. The item appears in the AbyssalAscent creative tab.
 */
public final class SteelQuarry {

    private SteelQuarry() {
    }

    /** Rows of the steel quarry's chest menu. */
    public static final int ROWS = 8;

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "abyssal_ascent");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "abyssal_ascent");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.f_256922_, "abyssal_ascent");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.f_256798_, "abyssal_ascent");

    public static final RegistryObject<Block> BLOCK =
            BLOCKS.register("steel_quarry", SteelQuarryBlock::new);
    public static final RegistryObject<Item> ITEM =
            ITEMS.register("steel_quarry", () -> new SteelQuarryItem(BLOCK.get(),
                    new Item.Properties()));
    /**
     * The block entity type is built for BLOCK alone, so SteelQuarryBlockEntity is valid only on
     * the steel quarry block.
     */
    public static final RegistryObject<BlockEntityType<SteelQuarryBlockEntity>> BLOCK_ENTITY =
            BLOCK_ENTITIES.register("steel_quarry", () -> BlockEntityType.Builder.m_155273_(
                    SteelQuarryBlockEntity::new, BLOCK.get()).m_58966_(null));

    /** 72-slot chest menu for the steel quarry's extra storage. */
    public static final RegistryObject<MenuType<ChestMenu>> MENU =
            MENUS.register("steel_quarry", () -> IForgeMenuType.create((id, inventory, data) ->
                    new ChestMenu(SteelQuarry.MENU.get(), id, inventory, new SimpleContainer(72), ROWS)));

    /**
     * Stays false unless register ran; the hooks then use the stock chest menu even for a 72-slot
     * inventory.
     */
    private static boolean registered;

    /** Wire the registers and the creative-tab listener into the mod bus. */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        bus.addListener(SteelQuarry::onCreativeTabs);
        // Set last, so true means all four registers and the listener are already on the bus.
        registered = true;
    }

    /** True once our registers are wired. */
    public static boolean registered() {
        return registered;
    }

    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared with equals; only the AbyssalAscent tab gets the item.
        if (event.getTabKey().equals(AbyssalAscentItems.TAB.getKey())) {
            event.accept(ITEM);
        }
    }
}
