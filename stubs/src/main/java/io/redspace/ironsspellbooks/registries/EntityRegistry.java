// Stand-in for Iron's Spellbooks' EntityRegistry: the mod's entity types the code looks up by id.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;
import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingCorpseEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Unlike the real registry, this one has no register(IEventBus), so ENTITIES is never attached to
 * a bus and these objects stay unbound.
 */
public final class EntityRegistry {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "irons_spellbooks");

    public static final RegistryObject<EntityType<DeadKingCorpseEntity>> DEAD_KING_CORPSE = ENTITIES.register("dead_king_corpse",
            () -> EntityType.Builder.<DeadKingCorpseEntity>m_20704_(DeadKingCorpseEntity::new, MobCategory.MISC).m_20699_(1.5F, 0.95F).m_20712_("dead_king_corpse"));
    public static final RegistryObject<EntityType<DeadKingBoss>> DEAD_KING = ENTITIES.register("dead_king",
            () -> EntityType.Builder.<DeadKingBoss>m_20704_(DeadKingBoss::new, MobCategory.MONSTER).m_20699_(0.9F, 3.5F).m_20712_("dead_king"));

    private EntityRegistry() {}
}
