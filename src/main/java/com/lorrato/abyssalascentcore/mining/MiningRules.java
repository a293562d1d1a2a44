/*
 * Which levels of the dimension stack each pickaxe breaks through. A layer of the stack is sealed
 * where it joins its neighbours (StackSeal lays its seal blocks there), and a pickaxe breaks
 * through that level when its tier harvests every seal block the layer uses: a block that can be
 * broken at all (its destroy speed is not below 0, as bedrock's is) and needs no tool or is one the
 * tier is correct for. The server works
 * the table out from the running server's layers and the registered pickaxes; the client keeps the
 * table the server last sent (receive) and answers levelsFor from it.
 */
package com.lorrato.abyssalascentcore.mining;

import com.lorrato.abyssalascentcore.depth.stack.StackRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Pickaxe to the levels it breaks through, on the server and as the client last heard it.
 */
public final class MiningRules {

    private static volatile Map<ResourceLocation, List<ResourceLocation>> received = Map.of();

    private MiningRules() {}

    /** On the server: item id to the levels it breaks through, top of the stack first. Items
     *  that break through no level are left out; no running server gives an empty table. */
    public static Map<ResourceLocation, List<ResourceLocation>> table() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return Map.of();
        return table(StackRegistry.layers(server));
    }

    /** The table for the given layers. */
    public static Map<ResourceLocation, List<ResourceLocation>> table(List<StackRegistry.Layer> layers) {
        Map<ResourceLocation, List<ResourceLocation>> table = new LinkedHashMap<>();
        if (layers.isEmpty()) return table;
        for (Item item : ForgeRegistries.ITEMS) {
            if (!(item instanceof PickaxeItem pickaxe)) continue;
            List<ResourceLocation> levels = new ArrayList<>();
            for (StackRegistry.Layer layer : layers) {
                if (breaksThrough(pickaxe.m_43314_(), layer)) levels.add(layer.dimension());
            }
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id != null && !levels.isEmpty()) table.put(id, List.copyOf(levels));
        }
        return table;
    }

    /** True when the tier harvests every seal block of the layer. */
    static boolean breaksThrough(Tier tier, StackRegistry.Layer layer) {
        Set<ResourceLocation> seals = new LinkedHashSet<>(List.of(layer.seal(), layer.sealAtTop(), layer.sealAtBottom()));
        for (ResourceLocation seal : seals) {
            if (!harvests(tier, sealState(seal))) return false;
        }
        return true;
    }

    private static boolean harvests(Tier tier, BlockState state) {
        return state.m_60800_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_) >= 0
                && (!state.m_60834_() || TierSortingRegistry.isCorrectTierForDrops(tier, state));
    }

    /** The seal block's state; unknown or air seals are obsidian, as StackSeal lays them. */
    private static BlockState sealState(ResourceLocation id) {
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null || block == Blocks.f_50016_) block = Blocks.f_50080_;
        return block.m_49966_();
    }

    /** On the client: keeps the table the server sent. */
    public static void receive(Map<ResourceLocation, List<ResourceLocation>> levels) {
        received = Map.copyOf(levels);
    }

    /** On the client: the levels the stack's item breaks through, as the server last said. */
    public static List<ResourceLocation> levelsFor(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return List.of();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? List.of() : received.getOrDefault(id, List.of());
    }
}
