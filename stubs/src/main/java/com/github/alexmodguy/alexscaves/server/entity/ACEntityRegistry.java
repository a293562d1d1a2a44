// Stand-in for Alex's Caves' ACEntityRegistry: the entity types of the mod that the code looks up by id.
package com.github.alexmodguy.alexscaves.server.entity;

import com.github.alexmodguy.alexscaves.server.entity.item.MovingMetalBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DinosaurEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ACEntityRegistry {
    public static final DeferredRegister<EntityType<?>> DEF_REG = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "alexscaves");
    /** The mod's own spawn category, added to Minecraft's when the mod loads. */
    public static final MobCategory CAVE_CREATURE = MobCategory.create("CAVE_CREATURE", "alexscaves:cave_creature", 10, true, true, 128);

    public static final RegistryObject<EntityType<HullbreakerEntity>> HULLBREAKER = DEF_REG.register("hullbreaker",
            () -> EntityType.Builder.<HullbreakerEntity>m_20704_(HullbreakerEntity::new, MobCategory.WATER_CREATURE).m_20699_(4.0F, 3.0F).m_20712_("hullbreaker"));
    public static final RegistryObject<EntityType<SubmarineEntity>> SUBMARINE = DEF_REG.register("submarine",
            () -> EntityType.Builder.<SubmarineEntity>m_20704_(SubmarineEntity::new, MobCategory.MISC).m_20699_(3.5F, 2.0F).m_20712_("submarine"));
    /**
     * All six dinosaurs share the single DinosaurEntity class and are all put in
     * MobCategory.CREATURE. Alex's Caves gives each of them its own entity class, such as
     * TremorzillaEntity and VallumraptorEntity. So code that checks for or casts to one of those
     * classes has nothing to match here.
     */
    public static final RegistryObject<EntityType<DinosaurEntity>> TREMORZILLA = dinosaur("tremorzilla", 6.0F, 8.0F);
    public static final RegistryObject<EntityType<DinosaurEntity>> TREMORSAURUS = dinosaur("tremorsaurus", 2.5F, 3.0F);
    public static final RegistryObject<EntityType<DinosaurEntity>> VALLUMRAPTOR = dinosaur("vallumraptor", 0.8F, 1.5F);
    public static final RegistryObject<EntityType<DinosaurEntity>> GROTTOCERATOPS = dinosaur("grottoceratops", 2.0F, 2.0F);
    public static final RegistryObject<EntityType<DinosaurEntity>> SUBTERRANODON = dinosaur("subterranodon", 1.5F, 1.0F);
    public static final RegistryObject<EntityType<DinosaurEntity>> LUXTRUCTOSAURUS = dinosaur("luxtructosaurus", 4.5F, 6.0F);
    public static final RegistryObject<EntityType<VesperEntity>> VESPER = DEF_REG.register("vesper",
            () -> EntityType.Builder.<VesperEntity>m_20704_(VesperEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 1.2F).m_20712_("vesper"));
    public static final RegistryObject<EntityType<WatcherEntity>> WATCHER = DEF_REG.register("watcher",
            () -> EntityType.Builder.<WatcherEntity>m_20704_(WatcherEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 1.9F).m_20712_("watcher"));
    public static final RegistryObject<EntityType<ForsakenEntity>> FORSAKEN = DEF_REG.register("forsaken",
            () -> EntityType.Builder.<ForsakenEntity>m_20704_(ForsakenEntity::new, MobCategory.MONSTER).m_20699_(3.5F, 3.5F).m_20712_("forsaken"));
    public static final RegistryObject<EntityType<UnderzealotEntity>> UNDERZEALOT = DEF_REG.register("underzealot",
            () -> EntityType.Builder.<UnderzealotEntity>m_20704_(UnderzealotEntity::new, MobCategory.MONSTER).m_20699_(0.8F, 1.2F).m_20712_("underzealot"));
    /** The magnet-pushed metal block, one of the moving blocks the code counts by the mod's namespace. */
    public static final RegistryObject<EntityType<MovingMetalBlockEntity>> MOVING_METAL_BLOCK = DEF_REG.register("moving_metal_block",
            () -> EntityType.Builder.<MovingMetalBlockEntity>m_20704_(MovingMetalBlockEntity::new, MobCategory.MISC).m_20699_(0.99F, 0.99F).m_20712_("moving_metal_block"));

    private ACEntityRegistry() {}

    private static RegistryObject<EntityType<DinosaurEntity>> dinosaur(String name, float width, float height) {
        return DEF_REG.register(name, () -> EntityType.Builder.<DinosaurEntity>m_20704_(DinosaurEntity::new, MobCategory.CREATURE)
                .m_20699_(width, height).m_20712_(name));
    }
}
