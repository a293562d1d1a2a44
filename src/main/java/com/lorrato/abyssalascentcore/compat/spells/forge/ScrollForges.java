/*
 * Registers one LayerScrollForgeBlock and matching BlockItem per entry of LAYERS, each carrying
 * its list index as rank, and exposes rank lookups by layer name and by block. register must be
 * called with the mod bus so the deferred registers fire and two listeners attach: common setup
 * adds every layer forge to the Iron's Spellbooks scroll forge block entity type's valid blocks,
 * and tab building adds the items to the mod's creative tab in layer order.
 */
package com.lorrato.abyssalascentcore.compat.spells.forge;

import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.mixins.invokers.BlockEntityTypeAccessor;

import io.redspace.ironsspellbooks.registries.BlockRegistry;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * A Scroll Forge block and item for every layer.
 *
 * <p>A layer's rank is its position in {@link #LAYERS}, which the blocks
 * carry and the spell lists reach by.
 */
public final class ScrollForges {

    /** The layers a forge stands on, in rank order. */
    public static final List<String> LAYERS = List.of(
            "undergarden",
            "nether",
            "infernal_crossing",
            "radmagstoric",
            "abyssal_sea",
            "otherside",
            "delvers_beginnings",
            "overworld"
    );

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "abyssal_ascent");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "abyssal_ascent");

    public static final Map<String, RegistryObject<Block>> FORGES = new LinkedHashMap<>();
    private static final Map<String, RegistryObject<Item>> FORGE_ITEMS = new LinkedHashMap<>();

    static {
        // Runs once when the class loads, so all ids are fixed before register hands the deferred
        // registers to the bus; each block and item is named layer + "_scroll_forge", e.g.
        // nether_scroll_forge.
        for (int rank = 0; rank < LAYERS.size(); rank++) {
            String layer = LAYERS.get(rank);
            // A per-iteration copy, since the lambda cannot capture the changing loop variable.
            int forgeRank = rank;
            RegistryObject<Block> forge = BLOCKS.register(layer + "_scroll_forge",
                    () -> new LayerScrollForgeBlock(layer, forgeRank));
            FORGES.put(layer, forge);
            FORGE_ITEMS.put(layer, ITEMS.register(layer + "_scroll_forge",
                    () -> new BlockItem(forge.get(), new Item.Properties())));
        }
    }

    private ScrollForges() {
    }

    /** Wires the registers and the validity/tab additions into the mod bus. */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(ScrollForges::onCommonSetup);
        modBus.addListener(ScrollForges::onCreativeTabs);
    }

    /** The rank of a layer, the rank a forge on it carries, or {@code -1}. */
    public static int rank(String layer) {
        // indexOf gives undergarden 0 up to overworld 7, and -1 for any name not listed, including
        // one differing only in case.
        return LAYERS.indexOf(layer);
    }

    /** The rank a block carries, or being no forge of ours, {@code -1}. */
    public static int rankOf(Block block) {
        return block instanceof LayerScrollForgeBlock forge ? forge.rank() : -1;
    }

    /** Lets the Scroll Forge block entity type accept the layer forges too. */
    private static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            BlockEntityTypeAccessor type = (BlockEntityTypeAccessor) BlockRegistry.SCROLL_FORGE_TILE.get();
            // Works on a new set holding the existing valid blocks plus ours, then installs it, so
            // the original Scroll Forge stays valid; enqueueWork defers this to the main thread
            // after parallel setup.
            Set<Block> blocks = new HashSet<>(type.aacore$getValidBlocks());
            FORGES.values().forEach(forge -> blocks.add(forge.get()));
            type.aacore$setValidBlocks(blocks);
        });
    }

    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(AbyssalAscentItems.TAB.getKey())) {
            FORGE_ITEMS.values().forEach(event::accept);
        }
    }
}
