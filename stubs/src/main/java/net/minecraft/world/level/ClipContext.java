// Stand-in for Minecraft's ClipContext: a ray from one point to another and which shapes and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 m_45693_() { return from; }

    public Vec3 m_45702_() { return to; }

    public Entity entity() { return entity; }

    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        return block.shape(state, level, pos);
    }

    public VoxelShape m_45698_(FluidState state, BlockGetter level, BlockPos pos) {
        if (!fluid.canPick(state)) return Shapes.m_83040_();
        return Shapes.m_83048_(0, 0, 0, 1, state.m_76155_(level, pos), 1);
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;

        /**
         * Unlike the game, COLLIDER ignores the entity and uses the empty collision context,
         * VISUAL returns the outline shape, and FALLDAMAGE_RESETTING returns the collision shape
         * instead of a full block for tagged blocks.
         */
        VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos) {
            return this == OUTLINE || this == VISUAL ? state.m_60808_(level, pos)
                    : state.m_60742_(level, pos, CollisionContext.m_82749_());
        }
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.m_76170_();
                case ANY -> !state.m_76178_();
                case WATER -> state.m_76152_().m_6212_(net.minecraft.world.level.material.Fluids.f_76193_);
            };
        }
    }
}
