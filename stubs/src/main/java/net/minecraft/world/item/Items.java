// Stand-in for Minecraft's Items: the vanilla items the mod names, the block item of each vanilla block the stand-in holds, and the armour sets the mod's tiers name.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.level.block.Blocks;

public class Items {
    private static final Map<String, Item> VANILLA = new LinkedHashMap<>();

    public static final Item f_41852_ = add("air", new Item(new Item.Properties()));
    public static final Item f_151052_ = add("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_42009_ = add("chest", new BlockItem(Blocks.f_50087_, new Item.Properties()));
    public static final Item f_42364_ = new Item(new Item.Properties());
    public static final Item f_42383_ = add("diamond_sword", new Item(new Item.Properties().m_41503_(1561)));
    public static final Item f_42385_ = add("diamond_pickaxe", new Item(new Item.Properties().m_41503_(1561)));
    public static final Item f_42412_ = add("arrow", new Item(new Item.Properties()));
    public static final Item f_42398_ = new Item(new Item.Properties());
    public static final Item f_42522_ = add("compass", new Item(new Item.Properties()));
    public static final Item f_42590_ = new Item(new Item.Properties());
    public static final Item f_42688_ = add("firework_rocket", new Item(new Item.Properties()));
    public static final Item f_42716_ = add("heart_of_the_sea", new Item(new Item.Properties().m_41487_(16)));

    /** Vanilla blocks that have no item of their own. */
    private static final Set<String> NO_ITEM = Set.of("void_air", "cave_air", "water", "lava", "bubble_column");

    static {
        Blocks.vanilla().forEach((name, block) -> {
            // A wall coral is placed by its coral fan's item.
            if (!VANILLA.containsKey(name) && !NO_ITEM.contains(name) && !name.endsWith("_wall_fan")) {
                add(name, new BlockItem(block, new Item.Properties()));
            }
        });
        for (ArmorMaterials material : ArmorMaterials.values()) {
            for (ArmorItem.Type type : ArmorItem.Type.values()) {
                add(material.m_6082_() + "_" + type.name().toLowerCase(Locale.ROOT), new ArmorItem(material, type, new Item.Properties()));
            }
        }
        // The book an anvil takes enchantments from.
        add("enchanted_book", new EnchantedBookItem(new Item.Properties().m_41487_(1)));
        // The extra drop the pack adds to the mimic octopus's loot table.
        add("ink_sac", new Item(new Item.Properties()));
        // The vesper's rare extra drop, and the fish the Dinopedia lists as a subterranodon's food.
        add("elytra", new Item(new Item.Properties().m_41487_(1)));
        add("cod", new Item(new Item.Properties()));
        add("salmon", new Item(new Item.Properties()));
    }

    private static Item add(String name, Item item) {
        VANILLA.put(name, item);
        return item;
    }

    /** Every item above by its vanilla path (minecraft namespace), for the host that fills the registry. */
    public static Map<String, Item> vanilla() {
        return Collections.unmodifiableMap(VANILLA);
    }
}
