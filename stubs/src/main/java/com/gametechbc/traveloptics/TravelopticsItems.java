// Stand-in for Travel Optics' item registry: the mod's items the code looks up by id.
package com.gametechbc.traveloptics;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class TravelopticsItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "traveloptics");

    public static final RegistryObject<Item> FORLORN_HARBINGER_ROBE = ITEMS.register("forlorn_harbinger_robe", () -> new Item(new Item.Properties().m_41487_(1)) {
        // The robe's own tooltip lines: its passive, then its set bonus.
        @Override
        public void m_7373_(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.Level level,
                java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
            tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.traveloptics.forlorn_harbinger.tooltip.passive"));
            tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.traveloptics.forlorn_harbinger.tooltip1"));
        }
    });

    /** The drop the pack adds to the Harbinger's loot table. */
    public static final RegistryObject<Item> MECHANIZED_CATALYST = ITEMS.register("mechanized_catalyst", () -> new Item(new Item.Properties()));

    private TravelopticsItems() {}
}
