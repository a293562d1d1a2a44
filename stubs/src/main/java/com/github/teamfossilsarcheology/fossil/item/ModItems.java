// Stand-in for Fossils and Archeology's ModItems: the mod's items the code looks up by id.
package com.github.teamfossilsarcheology.fossil.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "fossil");

    public static final RegistryObject<Item> DINOPEDIA = ITEMS.register("dinopedia", () -> new Item(new Item.Properties().m_41487_(1)));

    private ModItems() {}
}
