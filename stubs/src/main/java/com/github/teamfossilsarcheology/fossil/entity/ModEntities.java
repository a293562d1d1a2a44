// Stand-in for Fossils and Archeology's ModEntities: the prehistoric creatures and the Anu boss the code looks up by id.
package com.github.teamfossilsarcheology.fossil.entity;

import com.github.teamfossilsarcheology.fossil.entity.monster.AnuBoss;
import com.github.teamfossilsarcheology.fossil.entity.prehistoric.base.PrehistoricCreature;
import com.github.teamfossilsarcheology.fossil.entity.prehistoric.base.PrehistoricSwimming;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "fossil");

    public static final RegistryObject<EntityType<PrehistoricSwimming>> MOSASAURUS = swimmer("mosasaurus", 3.0F, 1.5F);
    public static final RegistryObject<EntityType<PrehistoricSwimming>> SARCOSUCHUS = swimmer("sarcosuchus", 2.0F, 1.0F);
    public static final RegistryObject<EntityType<PrehistoricSwimming>> CRASSIGYRINUS = swimmer("crassigyrinus", 1.5F, 0.8F);
    public static final RegistryObject<EntityType<PrehistoricSwimming>> ICHTHYOSAURUS = swimmer("ichthyosaurus", 2.0F, 1.0F);
    /** The land and flying species the pack's spawn placements and rivalries name. */
    public static final List<RegistryObject<EntityType<PrehistoricCreature>>> CREATURES = Stream.of(
            "triceratops", "deinonychus", "dodo", "stegosaurus", "therizinosaurus", "velociraptor", "ankylosaurus",
            "allosaurus", "citipati", "dimorphodon", "brachiosaurus", "quagga", "phorusrhacos", "arthropleura",
            "dimetrodon", "megalania", "tyrannosaurus", "spinosaurus").map(ModEntities::creature).toList();
    public static final RegistryObject<EntityType<AnuBoss>> ANU_BOSS = ENTITIES.register("anu_boss",
            () -> EntityType.Builder.<AnuBoss>m_20704_(AnuBoss::new, MobCategory.MONSTER).m_20699_(0.8F, 2.0F).m_20712_("anu_boss"));

    private ModEntities() {}

    /**
     * Every land or flying species shares the PrehistoricCreature class and a 1.5 by 1.5 box here,
     * whereas the mod gives each species its own class and size.
     */
    private static RegistryObject<EntityType<PrehistoricCreature>> creature(String name) {
        return ENTITIES.register(name, () -> EntityType.Builder.<PrehistoricCreature>m_20704_(PrehistoricCreature::new, MobCategory.CREATURE)
                .m_20699_(1.5F, 1.5F).m_20712_(name));
    }

    /**
     * The swimmers likewise share PrehistoricSwimming, where the mod gives each its own class.
     */
    private static RegistryObject<EntityType<PrehistoricSwimming>> swimmer(String name, float width, float height) {
        return ENTITIES.register(name, () -> EntityType.Builder.<PrehistoricSwimming>m_20704_(PrehistoricSwimming::new, MobCategory.WATER_CREATURE)
                .m_20699_(width, height).m_20712_(name));
    }
}
