// Stand-in for Aquamirae's registries: the mod's entity types and items the code looks up by id.
package com.obscuria.aquamirae;

import com.obscuria.aquamirae.common.entities.Anglerfish;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only these two entries, while Aquamirae itself registers many more entity types and items.
 */
public final class AquamiraeRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "aquamirae");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "aquamirae");

    public static final RegistryObject<EntityType<Anglerfish>> ANGLERFISH = ENTITIES.register("anglerfish",
            () -> EntityType.Builder.<Anglerfish>m_20704_(Anglerfish::new, MobCategory.WATER_CREATURE).m_20699_(0.8F, 0.6F).m_20712_("anglerfish"));
    public static final RegistryObject<Item> OXYGEN_TANK = ITEMS.register("oxygen_tank", () -> new Item(new Item.Properties().m_41487_(1)));

    private AquamiraeRegistry() {}
}
