/*
 * A respirator block with LIT and FACING state whose block entity does the work on the server. The
 * block builds the ticker that drives RespiratorBlockEntity.tick, and through takesPipe it decides
 * which sides pipes may attach to. On use it reports the current state to the player. LIT is set
 * by the block entity; this class only reads it.
 */
package com.lorrato.abyssalascentcore.items.respirator;

import com.lorrato.abyssalascentcore.items.respirator.air.RespiratorAirs;
import com.lorrato.abyssalascentcore.pack.rules.QuestHooks;
import com.lorrato.abyssalascentcore.registry.AbyssalBlockEntities;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class RespiratorBlock extends BaseEntityBlock {

  public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
  public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

  // Sides that never take a pipe; the front doesn't either.
  private static final Set<Direction> NO_PIPES = EnumSet.of(Direction.UP);

  /**
   * A side takes a pipe unless it is in NO_PIPES or is the side the block faces. Example: facing
   * NORTH, pipes join only on DOWN, SOUTH, EAST and WEST. Pipe connections and the network walk
   * both call this, so changing it changes what counts as connected.
   */
  public static boolean takesPipe(BlockState state, Direction side) {
    return !NO_PIPES.contains(side) && side != state.m_61143_(FACING);
  }

  public RespiratorBlock(BlockBehaviour.Properties properties) {
    super(properties);
    // New respirators start unlit and facing SOUTH until placement picks a facing.
    this.m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, false).m_61124_(FACING, Direction.SOUTH));
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(LIT, FACING);
  }

  @Override
  public BlockState m_5573_(BlockPlaceContext context) {
    // Faces the placing player.
    return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
  }

  @Override
  public BlockState m_6843_(BlockState state, Rotation rotation) {
    // Rotation turns only the facing; LIT is kept.
    return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
  }

  @Override
  public BlockState m_6943_(BlockState state, Mirror mirror) {
    // Mirroring is applied as the rotation that the mirror gives for the current facing.
    return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return new RespiratorBlockEntity(pos, state);
  }

  @Nullable
  @Override
  public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
      BlockEntityType<T> type) {
    // The client gets no ticker. On the server a ticker is made only when the type matches the
    // registered respirator type, and it casts the entity for RespiratorBlockEntity.tick.
    return level.f_46443_ ? null
        : m_152132_(type, AbyssalBlockEntities.RESPIRATOR.get(),
            (lvl, pos, blockState, entity) -> RespiratorBlockEntity.tick(lvl, pos, blockState,
                entity));
  }

  @Override
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
      InteractionHand hand, BlockHitResult hit) {
    if (!level.f_46443_) {
      // Sends one of three messages to the action bar: working when lit, otherwise pipe_in_use
      // when the block entity's last walk found another respirator taking the air, otherwise idle.
      player.m_5661_(state.m_61143_(LIT)
          ? Component.m_237115_("message.abyssal_ascent.respirator.working")
          : Component.m_237115_(
              level.m_7702_(pos) instanceof RespiratorBlockEntity respirator && respirator.pipeInUse()
                  ? "message.abyssal_ascent.respirator.pipe_in_use"
                  : "message.abyssal_ascent.respirator.idle"),
          true);
      // Only a lit respirator shows its air to the player and counts toward the respirator_working
      // quest event.
      if (state.m_61143_(LIT) && player instanceof ServerPlayer server) {
        RespiratorAirs.show(server, pos);
      }
      if (state.m_61143_(LIT) && player instanceof ServerPlayer server) {
        QuestHooks.happened(server, "respirator_working");
      }
    }
    // The result is chosen from the level's client flag, so client and server answer differently
    // for the same use.
    return InteractionResult.m_19078_(level.f_46443_);
  }
}
