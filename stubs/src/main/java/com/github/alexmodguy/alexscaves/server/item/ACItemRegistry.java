// Stand-in for Alex's Caves' ACItemRegistry: the mod's items used here.
package com.github.alexmodguy.alexscaves.server.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ACItemRegistry {
    public static final DeferredRegister<Item> DEF_REG = DeferredRegister.create(ForgeRegistries.ITEMS, "alexscaves");

    /**
     * Every item here is a plain Item with default properties, whereas the mod makes its diving
     * pieces armor items.
     */
    public static final RegistryObject<Item> QUARRY_SMASHER = DEF_REG.register("quarry_smasher", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DIVING_HELMET = DEF_REG.register("diving_helmet", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DIVING_CHESTPLATE = DEF_REG.register("diving_chestplate", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DIVING_LEGGINGS = DEF_REG.register("diving_leggings", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DIVING_BOOTS = DEF_REG.register("diving_boots", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> URANIUM_ROD = DEF_REG.register("uranium_rod", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DINOSAUR_CHOP = DEF_REG.register("dinosaur_chop", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> TREE_STAR = DEF_REG.register("tree_star", () -> new Item(new Item.Properties()));

    private ACItemRegistry() {}
}
