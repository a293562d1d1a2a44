// Stand-in for Immersive Aircraft's Items: the mod's items the code looks up by id.
package immersive_aircraft;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class Items {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "immersive_aircraft");

    public static final RegistryObject<Item> STEEL_BOILER = ITEMS.register("steel_boiler", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> PROPELLER = ITEMS.register("propeller", () -> new Item(new Item.Properties()));

    private Items() {}
}
