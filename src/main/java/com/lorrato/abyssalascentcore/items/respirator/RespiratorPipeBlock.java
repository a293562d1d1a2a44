/*
 * A pipe block that links respirators. Each of its six connection properties is true when the
 * neighbour on that side is a pipe, or a respirator side that takes pipes. RUN marks a straight
 * two-sided segment with its axis. Connections are computed on placement and refreshed one side at
 * a time as neighbours change, and the block can hold water.
 */
package com.lorrato.abyssalascentcore.items.respirator;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class RespiratorPipeBlock extends PipeBlock implements SimpleWaterloggedBlock {

  public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
  public static final EnumProperty<Run> RUN = EnumProperty.m_61587_("run", Run.class);

  // The axis of a straight pipe joined on exactly two opposite sides; NONE otherwise.
  public enum Run implements StringRepresentable {
    NONE, X, Y, Z;

    @Override
    public String m_7912_() {
      return name().toLowerCase(Locale.ROOT);
    }
  }

  public RespiratorPipeBlock(BlockBehaviour.Properties properties) {
    super(0.1875F, properties);
    // Default state: joined on no side, dry, with RUN at NONE.
    this.m_49959_(this.f_49792_.m_61090_()
        .m_61124_(f_55148_, false)
        .m_61124_(f_55149_, false)
        .m_61124_(f_55150_, false)
        .m_61124_(f_55151_, false)
        .m_61124_(f_55152_, false)
        .m_61124_(f_55153_, false)
        .m_61124_(WATERLOGGED, false)
        .m_61124_(RUN, Run.NONE));
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(f_55148_, f_55149_, f_55150_, f_55151_, f_55152_, f_55153_, WATERLOGGED, RUN);
  }

  @Override
  public BlockState m_5573_(BlockPlaceContext context) {
    BlockState placed = withConnections(context.m_43725_(), context.m_8083_(), this.m_49966_());
    // Placed waterlogged only when the fluid already at the spot is of the source water type; any
    // other fluid type leaves it dry.
    return placed.m_61124_(WATERLOGGED,
        context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
  }

  private BlockState withConnections(BlockGetter level, BlockPos pos, BlockState state) {
    for (Direction direction : Direction.values()) {
      state = state.m_61124_(f_55154_.get(direction),
          joins(level.m_8055_(pos.m_121945_(direction)), direction));
    }
    return withRun(state);
  }

  // Joins any pipe, and a respirator on a side that takes a pipe.
  static boolean joins(BlockState neighbour, Direction direction) {
    // direction points from the pipe to the neighbour, so a respirator is asked about its opposite
    // side, the one touching the pipe; a respirator facing the pipe therefore does not join.
    return neighbour.m_60734_() instanceof RespiratorPipeBlock
        || (neighbour.m_60734_() instanceof RespiratorBlock
            && RespiratorBlock.takesPipe(neighbour, direction.m_122424_()));
  }

  @Override
  public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
      LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
    // A waterlogged pipe schedules a water tick on every neighbour change so the water keeps
    // flowing.
    if (state.m_61143_(WATERLOGGED)) {
      level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
    }
    // Only the side whose neighbour changed is recomputed; RUN is then derived again from all six
    // sides.
    return withRun(state.m_61124_(f_55154_.get(direction), joins(neighbour, direction)));
  }

  private static BlockState withRun(BlockState state) {
    Run run = Run.NONE;
    int joined = 0;
    for (Direction direction : Direction.values()) {
      if (state.m_61143_(f_55154_.get(direction))) {
        joined++;
      }
    }
    // Exactly two joins are required. Joined on the pair checked for Z gives Z. An L-bend of two
    // sides that are not opposite stays NONE, and three or more joins also give NONE.
    if (joined == 2) {
      if (state.m_61143_(f_55148_) && state.m_61143_(f_55150_)) {
        run = Run.Z;
      } else if (state.m_61143_(f_55149_) && state.m_61143_(f_55151_)) {
        run = Run.X;
      } else if (state.m_61143_(f_55152_) && state.m_61143_(f_55153_)) {
        run = Run.Y;
      }
    }
    return state.m_61124_(RUN, run);
  }

  // Skips drawing faces shared with a joined pipe.
  @Override
  public boolean m_6104_(BlockState state, BlockState neighbour, Direction direction) {
    // Faces toward a pipe that is not joined on that side are still drawn unless the parent rule
    // hides them.
    return (neighbour.m_60734_() instanceof RespiratorPipeBlock
        && state.m_61143_(f_55154_.get(direction))) || super.m_6104_(state, neighbour, direction);
  }

  @Override
  public FluidState m_5888_(BlockState state) {
    // A waterlogged pipe reports a still water source; otherwise the parent's fluid state is used.
    return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
  }
}
