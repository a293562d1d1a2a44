// Stand-in for Alex's Caves' ACBlockEntityRegistry: the mod's block entity types.
package com.github.alexmodguy.alexscaves.server.block.blockentity;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ACBlockEntityRegistry {
    public static final DeferredRegister<BlockEntityType<?>> DEF_REG = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "alexscaves");

    public static final RegistryObject<BlockEntityType<QuarryBlockEntity>> QUARRY = DEF_REG.register("quarry",
            () -> BlockEntityType.Builder.m_155273_(QuarryBlockEntity::new, ACBlockRegistry.QUARRY.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<NuclearFurnaceBlockEntity>> NUCLEAR_FURNACE = DEF_REG.register("nuclear_furnace",
            () -> BlockEntityType.Builder.m_155273_(NuclearFurnaceBlockEntity::new, ACBlockRegistry.NUCLEAR_FURNACE_COMPONENT.get()).m_58966_(null));

    private ACBlockEntityRegistry() {}
}
