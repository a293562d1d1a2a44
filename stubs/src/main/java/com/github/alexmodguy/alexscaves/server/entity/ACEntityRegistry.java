// Stand-in for Alex's Caves' ACEntityRegistry: the entity types of the mod that the code looks up by id.
package com.github.alexmodguy.alexscaves.server.entity;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ACEntityRegistry {
    public static final DeferredRegister<EntityType<?>> DEF_REG = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "alexscaves");

    public static final RegistryObject<EntityType<HullbreakerEntity>> HULLBREAKER = DEF_REG.register("hullbreaker",
            () -> EntityType.Builder.<HullbreakerEntity>m_20704_(HullbreakerEntity::new, MobCategory.WATER_CREATURE).m_20699_(4.0F, 3.0F).m_20712_("hullbreaker"));
    public static final RegistryObject<EntityType<SubmarineEntity>> SUBMARINE = DEF_REG.register("submarine",
            () -> EntityType.Builder.<SubmarineEntity>m_20704_(SubmarineEntity::new, MobCategory.MISC).m_20699_(3.5F, 2.0F).m_20712_("submarine"));

    private ACEntityRegistry() {}
}
