/*
 * Chooses the TrimBand to send for one chunk of a neighbouring layer. It first checks readiness,
 * config and the player's vertical speed, then finds the neighbour through the two stack indices.
 * It asks TrimReach how deep open terrain goes from the side facing the player and turns that
 * depth plus a margin into a clamped section range. Any case it cannot resolve gives
 * TrimBand.FULL.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals.trim;

import com.lorrato.abyssalascentcore.config.stack.StackTrimConfig;
import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;
import com.lorrato.abyssalascentcore.events.stack.StackPreloadEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * How much of a neighbouring layer a player receives: a band of sections from the side facing
 * the player, or the whole chunk when trimming is off or not ready, the player moves fast
 * vertically, or open terrain reaches deeper than the configured limit.
 */
public final class NeighbourTrim {
	private NeighbourTrim() {}

	public static int band(ServerPlayer player, ServerLevel level, LevelChunk chunk) {
		if (!TrimReady.ready() || !StackTrimConfig.enabled() || StackPreloadEvents.isFastVertical(player)) {
			return TrimBand.FULL;
		}

		var neighbour = neighbour(player, level);
		if (neighbour == null) {
			return TrimBand.FULL;
		}
		var side = side(player, level);

		// A neighbour below faces the player with its top, so the band runs down from its
		// highest block; a neighbour above faces the player with its floor, so it runs up.
		boolean below = side == Side.BELOW;
		int portalY = below ? neighbour.maxY() - 1 : neighbour.minY();
		int direction = below ? -1 : 1;
		// TrimReach scans the 5×5 patch of chunks around this one. Reaching maxDepth means open
		// space may run past the limit, so the chunk is sent whole.
		int depth = TrimReach.around(level, chunk.m_7697_(), portalY, direction, StackTrimConfig.maxDepth());
		if (depth >= StackTrimConfig.maxDepth()) {
			return TrimBand.FULL;
		}

		// Adds one section of margin past the solid ground found and never goes below minSections
		// sections. Example: neighbour below with maxY 320, depth 20 and minSections 2 gives
		// portalY 319, depth max(32, 36) = 36 and lastY 319 − 35 = 284, so Y 284 to 319 is sent.
		depth = Math.max(StackTrimConfig.minSections() * 16, depth + 16);
		int lastY = portalY + direction * (depth - 1);
		return bandBetween(chunk, Math.min(portalY, lastY), Math.max(portalY, lastY));
	}

	/** Whether {@code level} is the layer directly above or below the player's in one stack. */
	public static boolean isNeighbour(ServerPlayer player, ServerLevel level) {
		return indices(player, level) != null;
	}

	/** The stack entry of {@code level} when it neighbours the player's layer, else null. */
	private static DimensionStack.Entry neighbour(ServerPlayer player, ServerLevel level) {
		var indices = indices(player, level);
		return indices == null ? null : DimensionStack.stackFor(level).get(indices[1]);
	}

	private static Side side(ServerPlayer player, ServerLevel level) {
		var indices = indices(player, level);
		// A neighbour with the larger stack index counts as below the player, so stack indices run
		// downward.
		return indices == null ? null : indices[1] > indices[0] ? Side.BELOW : Side.ABOVE;
	}

	/** The player's layer index and {@code level}'s — when both exist in one stack, one apart. */
	private static int[] indices(ServerPlayer player, ServerLevel level) {
		// The player's own level is never treated as its own neighbour.
		if (level.m_46472_() == player.m_9236_().m_46472_()) {
			return null;
		}

		var stack = DimensionStack.stackFor(level);
		var own = player.m_9236_().m_46472_().m_135782_();
		var other = level.m_46472_().m_135782_();
		int ownIndex = -1;
		int otherIndex = -1;
		for (int index = 0; index < stack.size(); ++index) {
			var dimension = stack.get(index).dimension();
			if (dimension.equals(own)) {
				ownIndex = index;
			}
			if (dimension.equals(other)) {
				otherIndex = index;
			}
		}

		// The result is also null when either dimension is missing from the stack or the two are
		// more than one index apart.
		return ownIndex >= 0 && otherIndex >= 0 && Math.abs(ownIndex - otherIndex) == 1 ? new int[]{ownIndex, otherIndex} : null;
	}

	private static int bandBetween(LevelChunk chunk, int minY, int maxY) {
		int sections = chunk.m_151559_();
		// Section indices are clamped to 0 through sections − 1, so a Y range running past the
		// chunk maps to its end sections.
		int low = Math.max(0, Math.min(sections - 1, chunk.m_151564_(minY)));
		int high = Math.max(0, Math.min(sections - 1, chunk.m_151564_(maxY)));
		// A range that spans every section is reported as FULL rather than packed.
		if (low == 0 && high == sections - 1) {
			return TrimBand.FULL;
		}

		return TrimBand.of(low, high);
	}

	private enum Side {
		BELOW,
		ABOVE
	}
}
