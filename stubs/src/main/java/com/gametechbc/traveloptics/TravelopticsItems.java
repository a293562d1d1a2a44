// Stand-in for Travel Optics' item registry: the mod's items the code looks up by id.
package com.gametechbc.traveloptics;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class TravelopticsItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "traveloptics");

    public static final RegistryObject<Item> FORLORN_HARBINGER_ROBE = ITEMS.register("forlorn_harbinger_robe", () -> new Item(new Item.Properties().m_41487_(1)));

    private TravelopticsItems() {}
}
