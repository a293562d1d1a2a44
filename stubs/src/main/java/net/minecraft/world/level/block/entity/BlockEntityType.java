// Stand-in for Minecraft's BlockEntityType: makes block entities for a set of blocks.
package net.minecraft.world.level.block.entity;

import com.mojang.datafixers.types.Type;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    /** The vanilla types the stand-in's own blocks make. */
    public static final BlockEntityType<BarrelBlockEntity> BARREL =
            new BlockEntityType<>(BarrelBlockEntity::new, Set.of(net.minecraft.world.level.block.Blocks.f_50618_), null);
    public static final BlockEntityType<ChestBlockEntity> CHEST =
            new BlockEntityType<>(ChestBlockEntity::new, Set.of(net.minecraft.world.level.block.Blocks.f_50087_), null);
    public static final BlockEntityType<StructureBlockEntity> STRUCTURE_BLOCK =
            new BlockEntityType<>(StructureBlockEntity::new, Set.of(net.minecraft.world.level.block.Blocks.f_50677_), null);

    private final BlockEntitySupplier<? extends T> factory;
    private Set<Block> validBlocks;

    /**
     * Ignores dataType, which Minecraft's BlockEntityType stores.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Type<?> dataType) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    public T m_155264_(BlockPos pos, BlockState state) {
        return factory.m_155267_(pos, state);
    }

    public boolean m_155262_(BlockState state) {
        return validBlocks.contains(state.m_60734_());
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, new java.util.HashSet<>(java.util.Arrays.asList(blocks)));
        }

        public BlockEntityType<T> m_58966_(Type<?> dataType) {
            return new BlockEntityType<>(factory, validBlocks, dataType);
        }
    }
}
