// Stand-in for Alex's Caves' ACBlockRegistry: the mod's blocks used here.
package com.github.alexmodguy.alexscaves.server.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ACBlockRegistry {
    public static final DeferredRegister<Block> DEF_REG = DeferredRegister.create(ForgeRegistries.BLOCKS, "alexscaves");

    public static final RegistryObject<Block> QUARRY = DEF_REG.register("quarry", QuarryBlock::new);
    public static final RegistryObject<Block> NUCLEAR_FURNACE_COMPONENT = DEF_REG.register("nuclear_furnace_component",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 6.0F)));
    /** Looked up by id as the Abyssal Sea's default block and the mine seals' wall. */
    public static final RegistryObject<Block> ABYSSMARINE = DEF_REG.register("abyssmarine",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 6.0F)));

    private ACBlockRegistry() {}
}
