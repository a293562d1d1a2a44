// Stand-in for Alex's Mobs' AMItemRegistry: the mod's items the code looks up by id.
package com.github.alexthe666.alexsmobs.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AMItemRegistry {
    public static final DeferredRegister<Item> DEF_REG = DeferredRegister.create(ForgeRegistries.ITEMS, "alexsmobs");

    public static final RegistryObject<Item> BONE_SERPENT_TOOTH = DEF_REG.register("bone_serpent_tooth", () -> new Item(new Item.Properties()));

    private AMItemRegistry() {}
}
