// Stand-in for Cataclysm's registries: the altar of abyss, its offering, the Leviathan and two drops, which the code looks up by id.
package com.github.L_Ender.cataclysm;

import com.github.L_Ender.cataclysm.blockentities.AltarOfAbyssBlockEntity;
import com.github.L_Ender.cataclysm.blocks.AltarOfAbyssBlock;
import com.github.L_Ender.cataclysm.entity.LeviathanEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CataclysmRegistry {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "cataclysm");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "cataclysm");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "cataclysm");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "cataclysm");

    public static final RegistryObject<Block> ALTAR_OF_ABYSS = BLOCKS.register("altar_of_abyss", AltarOfAbyssBlock::new);
    public static final RegistryObject<BlockEntityType<AltarOfAbyssBlockEntity>> ALTAR_OF_ABYSS_ENTITY = BLOCK_ENTITIES.register("altar_of_abyss",
            () -> BlockEntityType.Builder.m_155273_(AltarOfAbyssBlockEntity::new, ALTAR_OF_ABYSS.get()).m_58966_(null));
    public static final RegistryObject<Item> ABYSSAL_SACRIFICE = ITEMS.register("abyssal_sacrifice", () -> new Item(new Item.Properties()));
    /** The drops the pack adds to two loot tables. */
    public static final RegistryObject<Item> BURNING_ASHES = ITEMS.register("burning_ashes", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> BLACK_STEEL_INGOT = ITEMS.register("black_steel_ingot", () -> new Item(new Item.Properties()));
    public static final RegistryObject<EntityType<LeviathanEntity>> THE_LEVIATHAN = ENTITIES.register("the_leviathan",
            () -> EntityType.Builder.<LeviathanEntity>m_20704_(LeviathanEntity::new, MobCategory.MONSTER).m_20699_(4.5F, 2.5F).m_20712_("the_leviathan"));

    private CataclysmRegistry() {}
}
