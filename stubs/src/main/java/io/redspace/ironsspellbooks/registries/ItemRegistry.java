// Stand-in for Iron's Spellbooks' ItemRegistry: the mod's items (the spell scroll).
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.item.WaywardCompass;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ItemRegistry {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "irons_spellbooks");

    /**
     * A plain item here, so using a scroll casts nothing, unlike the mod's scroll item.
     */
    public static final RegistryObject<Item> SCROLL = ITEMS.register("scroll", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WAYWARD_COMPASS = ITEMS.register("wayward_compass", WaywardCompass::new);

    private ItemRegistry() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
