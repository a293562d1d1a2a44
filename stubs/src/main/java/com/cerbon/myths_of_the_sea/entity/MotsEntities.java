// Stand-in for Myths of the Sea's entity registry: the mod's creatures the code looks up.
package com.cerbon.myths_of_the_sea.entity;

import com.cerbon.myths_of_the_sea.entity.custom.bake_kujira.BakeKujiraEntity;
import com.cerbon.myths_of_the_sea.entity.custom.hippocampus.HippocampusEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MotsEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "myths_of_the_sea");

    public static final RegistryObject<EntityType<HippocampusEntity>> HIPPOCAMPUS = ENTITIES.register("hippocampus",
            () -> EntityType.Builder.<HippocampusEntity>m_20704_(HippocampusEntity::new, MobCategory.WATER_CREATURE).m_20699_(1.4F, 1.6F).m_20712_("hippocampus"));
    public static final RegistryObject<EntityType<BakeKujiraEntity>> BAKE_KUJIRA = ENTITIES.register("bake_kujira",
            () -> EntityType.Builder.<BakeKujiraEntity>m_20704_(BakeKujiraEntity::new, MobCategory.WATER_CREATURE).m_20699_(4.0F, 2.0F).m_20712_("bake_kujira"));

    private MotsEntities() {}
}
