// Stand-in for Alex's Mobs' AMEntityRegistry: the entity types of the mod that the code meets.
package com.github.alexthe666.alexsmobs.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AMEntityRegistry {
    public static final DeferredRegister<EntityType<?>> DEF_REG = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "alexsmobs");

    public static final RegistryObject<EntityType<EntityGiantSquid>> GIANT_SQUID = DEF_REG.register("giant_squid",
            () -> EntityType.Builder.<EntityGiantSquid>m_20704_(EntityGiantSquid::new, MobCategory.WATER_CREATURE).m_20699_(0.9F, 0.8F).m_20712_("giant_squid"));

    private AMEntityRegistry() {}
}
