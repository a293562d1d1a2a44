// Stand-in for EEEAB's Mobs' entity registry: the mod's entity types the code looks up by id.
package com.eeeab.eeeabsmobs;

import com.eeeab.eeeabsmobs.sever.entity.mob.relicron.EntityNamelessGuardian;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class EeeabsEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "eeeabsmobs");

    public static final RegistryObject<EntityType<EntityNamelessGuardian>> NAMELESS_GUARDIAN = ENTITIES.register("nameless_guardian",
            () -> EntityType.Builder.<EntityNamelessGuardian>m_20704_(EntityNamelessGuardian::new, MobCategory.MONSTER).m_20699_(1.2F, 3.0F).m_20712_("nameless_guardian"));

    private EeeabsEntities() {}
}
