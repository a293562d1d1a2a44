/*
 * Keeps a respirator's lit state in line with its pipe network on the server. Each tick may start
 * or advance a RespiratorNetwork walk. When a walk finishes, its result sets pipeInUse and LIT,
 * and its watched positions go to RespiratorPipes. Lighting or unlighting starts or stops
 * RespiratorAirs. Loading restarts air for a lit block, and removal stops it and forgets the
 * watch.
 */
package com.lorrato.abyssalascentcore.items.respirator;

import com.lorrato.abyssalascentcore.items.respirator.air.RespiratorAirs;
import com.lorrato.abyssalascentcore.pack.rules.QuestHooks;
import com.lorrato.abyssalascentcore.registry.AbyssalBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RespiratorBlockEntity extends BlockEntity {

  /**
   * Ticks between routine walks when nothing has changed, 30 seconds at the usual 20 ticks per
   * second.
   */
  private static final int LOOK_EVERY = 600;

  private boolean pipeInUse;
  private RespiratorNetwork walk;
  /**
   * True at creation, so the first tick starts a walk.
   */
  private boolean changed = true;

  public RespiratorBlockEntity(BlockPos pos, BlockState state) {
    super(AbyssalBlockEntities.RESPIRATOR.get(), pos, state);
  }

  public boolean pipeInUse() {
    return pipeInUse;
  }

  void pipesChanged() {
    changed = true;
  }

  @Override
  public void onLoad() {
    super.onLoad();
    if (this.f_58857_ instanceof ServerLevel server
        && this.m_58900_().m_61143_(RespiratorBlock.LIT)) {
      RespiratorAirs.start(server, this.f_58858_);
    }
  }

  @Override
  public void m_7651_() {
    super.m_7651_();
    if (this.f_58857_ instanceof ServerLevel server) {
      RespiratorAirs.stop(server, this.f_58858_);
    }
    // Forget what was watched for it.
    if (this.f_58857_ instanceof ServerLevel) {
      RespiratorPipes.forget(this);
    }
  }

  // Walks the pipe network again when the pipes changed or every LOOK_EVERY ticks, staggered by
  // position; a walk spreads over several ticks before it settles the lit state.
  public static void tick(Level level, BlockPos pos, BlockState state, RespiratorBlockEntity respirator) {
    if (level.f_46443_) {
      return;
    }
    ServerLevel server = (ServerLevel) level;
    // A new walk starts only when none is running. The offset floorMod(hash, 600) is never
    // negative, so each respirator walks once per 600 ticks at its own phase; e.g. an offset of
    // 150 walks at game time 450, 1050 and so on. A change reported during a walk leaves changed
    // set, so another walk follows this one.
    if (respirator.walk == null
        && (respirator.changed || (level.m_46467_() + Math.floorMod(pos.hashCode(), LOOK_EVERY))
            % LOOK_EVERY == 0)) {
      respirator.changed = false;
      respirator.walk = new RespiratorNetwork(server, pos);
    }
    if (respirator.walk != null) {
      // advance returns null while pipes are still queued; the current LIT is passed so it can
      // decide which lit respirator keeps the air.
      RespiratorNetwork.Check check = respirator.walk.advance(state.m_61143_(RespiratorBlock.LIT));
      if (check != null) {
        RespiratorPipes.watch(respirator, respirator.walk.watched());
        respirator.walk = null;
        respirator.pipeInUse = check == RespiratorNetwork.Check.PIPE_IN_USE;

        boolean working = check == RespiratorNetwork.Check.WORKING;
        // The state is rewritten only when the result differs, so an unchanged walk causes no
        // block update.
        if (working != state.m_61143_(RespiratorBlock.LIT)) {
          setWorking(server, pos, state, working);
        }
      }
    }
  }

  private static void setWorking(ServerLevel level, BlockPos pos, BlockState state, boolean working) {
    // Flag 3 updates neighbours and sends the change to clients.
    level.m_7731_(pos, state.m_61124_(RespiratorBlock.LIT, working), 3);
    if (!working) {
      RespiratorAirs.stop(level, pos);
    } else {
      RespiratorAirs.start(level, pos);
      for (ServerPlayer player : level.m_6907_()) {
        // A squared distance of 256 means players within 16 blocks of the block's centre.
        if (player.m_20238_(pos.m_252807_()) <= 256) {
          QuestHooks.happened(player, "respirator_working");
        }
      }
    }
  }
}
