// Stand-in for Bosses of Mass Destruction's block registry: the mod's blocks the code looks up by id.
package com.cerbon.bosses_of_mass_destruction.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BMDBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "bosses_of_mass_destruction");

    public static final RegistryObject<Block> LEVITATION_BLOCK = BLOCKS.register("levitation_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F)));

    private BMDBlocks() {}
}
