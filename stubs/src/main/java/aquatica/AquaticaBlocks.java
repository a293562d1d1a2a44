// Stand-in for Aquatica's block registry: the mod's blocks the code looks up by id.
package aquatica;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AquaticaBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "aquatica");

    public static final RegistryObject<Block> OOZE = BLOCKS.register("ooze", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> FUZZ_SPONGE = BLOCKS.register("fuzz_sponge", () -> new Block(BlockBehaviour.Properties.m_284310_()));

    private AquaticaBlocks() {}
}
