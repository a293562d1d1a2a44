/*
 * A breadth-first walk over respirator pipes from one respirator, spread across ticks. It tells
 * whether the network reaches a level other than the respirator's own and whether another lit
 * respirator on it already takes the air. Pipes that run past the StackSpace bounds continue in
 * the level that StackSpace maps them to. Every position looked at is recorded per dimension,
 * together with its chunk, for RespiratorPipes to watch.
 */
package com.lorrato.abyssalascentcore.items.respirator;

import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

final class RespiratorNetwork {

  private static final int PIPES_PER_TICK = 20;
  /**
   * A total order that settles which of two lit respirators keeps the air: first by dimension id
   * text, then by packed position.
   */
  private static final Comparator<Spot> ORDER =
      Comparator.<Spot, String>comparing(place -> place.level().m_46472_().m_135782_().toString())
          .thenComparingLong(place -> place.pos().m_121878_());

  private final MinecraftServer server;
  private final ServerLevel home;
  private final Spot self;
  private final Set<Spot> seen = new HashSet<>();
  private final Queue<Spot> queue = new ArrayDeque<>();
  private final List<Spot> others = new ArrayList<>();
  /**
   * Set once any dequeued pipe lies in a level other than home; if it stays false the walk reports
   * NO_AIR.
   */
  private boolean reaches;
  private final Map<ResourceKey<Level>, LongOpenHashSet> blocks = new HashMap<>();
  private final Map<ResourceKey<Level>, LongOpenHashSet> chunks = new HashMap<>();

  enum Check {
    WORKING, NO_AIR, PIPE_IN_USE
  }

  private record Spot(ServerLevel level, BlockPos pos) {}

  RespiratorNetwork(ServerLevel home, BlockPos respirator) {
    this.server = home.m_7654_();
    this.home = home;
    this.self = new Spot(home, respirator.m_7949_());
    BlockState state = home.m_8055_(respirator);
    for (Direction direction : Direction.values()) {
      // If the block here is no longer a respirator, all six sides are tried; otherwise only the
      // sides that takesPipe allows.
      boolean pipe =
          !(state.m_60734_() instanceof RespiratorBlock) || RespiratorBlock.takesPipe(state, direction);
      if (pipe) {
        join(home, respirator.m_121945_(direction));
      }
    }
  }

  Check advance(boolean lit) {
    // At most PIPES_PER_TICK pipes leave the queue per call, so a large network takes several
    // ticks, and a result comes only once the queue is empty.
    for (int i = 0; i < PIPES_PER_TICK && !queue.isEmpty(); i++) {
      Spot spot = queue.poll();
      if (spot.level() != home) {
        reaches = true;
      }
      for (Direction direction : Direction.values()) {
        visit(step(spot, direction), direction);
      }
    }
    if (!queue.isEmpty()) {
      return null;
    }
    if (!reaches) {
      return Check.NO_AIR;
    }
    // Connected respirators are checked only on the final call, against their state at that
    // moment.
    for (Spot other : others) {
      if (takesTheAir(other, lit)) {
        return Check.PIPE_IN_USE;
      }
    }
    return Check.WORKING;
  }

  /**
   * direction is the way travelled, so a respirator found there is added only if its opposite
   * side, the one touching the pipe, takes pipes. seen keeps each pipe queued once.
   */
  private void visit(Spot next, Direction direction) {
    if (next == null) {
      return;
    }
    BlockState state = next.level().m_8055_(next.pos());
    if (state.m_60734_() instanceof RespiratorPipeBlock) {
      if (seen.add(next)) {
        queue.add(next);
      }
    } else if (state.m_60734_() instanceof RespiratorBlock
        && RespiratorBlock.takesPipe(state, direction.m_122424_())
        && !next.equals(self) && !others.contains(next)) {
      others.add(next);
    }
  }

  private boolean takesTheAir(Spot other, boolean lit) {
    if (!other.level().m_46749_(other.pos())) {
      return false;
    }
    BlockState state = other.level().m_8055_(other.pos());
    // An unlit self loses to any lit other. When both are lit, the one earlier in ORDER keeps the
    // air and the later one reports PIPE_IN_USE. Unloaded others never count.
    return state.m_60734_() instanceof RespiratorBlock && state.m_61143_(RespiratorBlock.LIT)
        && (!lit || ORDER.compare(other, self) < 0);
  }

  private Spot step(Spot spot, Direction direction) {
    ServerLevel level = spot.level();
    BlockPos next = spot.pos().m_121945_(direction);
    // A y outside StackSpace in this level is carried to the level and position StackSpace gives,
    // or ends the path when it gives none or the server has no such level.
    if (!StackSpace.inside(level, next.m_123342_())) {
      StackSpace.Across way = StackSpace.across(level, next.m_123342_());
      if (way == null) {
        return null;
      }
      level = server.m_129880_(way.dimension());
      if (level == null) {
        return null;
      }
      next = way.pos(next);
    }
    // The position is recorded before the loaded check, so unloaded positions are watched too but
    // never walked.
    look(level, next);
    return level.m_46749_(next) ? new Spot(level, next.m_7949_()) : null;
  }

  private void join(ServerLevel level, BlockPos pos) {
    look(level, pos);
    // Start positions are queued only when loaded and holding a pipe; immutable copies keep the
    // Spot keys in seen stable.
    if (level.m_46749_(pos) && level.m_8055_(pos).m_60734_() instanceof RespiratorPipeBlock) {
      Spot spot = new Spot(level, pos.m_7949_());
      if (seen.add(spot)) {
        queue.add(spot);
      }
    }
  }

  RespiratorPipes.Watched watched() {
    return new RespiratorPipes.Watched(blocks, chunks);
  }

  private void look(ServerLevel level, BlockPos pos) {
    blocks.computeIfAbsent(level.m_46472_(), key -> new LongOpenHashSet()).add(pos.m_121878_());
    chunks.computeIfAbsent(level.m_46472_(), key -> new LongOpenHashSet())
        .add(ChunkPos.m_151388_(pos));
  }
}
