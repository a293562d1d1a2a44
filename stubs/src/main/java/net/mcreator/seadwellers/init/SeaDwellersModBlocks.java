// Stand-in for Sea Dwellers' block registry: the mod's blocks the code looks up by id.
package net.mcreator.seadwellers.init;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SeaDwellersModBlocks {
    public static final DeferredRegister<Block> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCKS, "seadwellers");

    public static final RegistryObject<Block> OXYGEN_CORAL = REGISTRY.register("oxygen_coral",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));

    private SeaDwellersModBlocks() {}
}
