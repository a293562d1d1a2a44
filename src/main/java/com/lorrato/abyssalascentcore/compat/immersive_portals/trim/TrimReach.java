/*
 * Measures, for one chunk and scan direction, how many block rows pass from a start height before
 * each of the 256 columns has met a solid block, capped at maxDepth. around takes the maximum over
 * the 25 chunks of a radius-2 patch and stops early at the cap. Results are stored in a
 * per-dimension pair of maps keyed by packed chunk position and stamped with the server tick. of
 * reuses them for KEEP_TICKS ticks, while forget, purge and clear evict them.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals.trim;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * How deep terrain stays open from a layer's portal side: the number of layers scanned until
 * every column has hit a solid block, taken as the deepest over a small patch of chunks and
 * cached per chunk for a while.
 */
final class TrimReach {
	/** Chunks on each side of the center that are scanned. */
	static final int RADIUS = 2;

	/** How many ticks a chunk's scan stays cached. */
	private static final int KEEP_TICKS = 600;

	/**
	 * Both tests run against the empty block getter, so solidity depends on the state alone and
	 * not on neighbouring blocks.
	 */
	private static final Predicate<BlockState> SOLID =
			state -> state.m_60815_() && state.m_60804_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);

	/** Per dimension, one cache per scan direction: downward first, then upward. */
	private static final Map<ResourceKey<Level>, Long2LongOpenHashMap[]> CACHE = new HashMap<>();

	private TrimReach() {}

	/** The deepest {@link #of} among the chunks within {@link #RADIUS} of {@code center}. */
	static int around(ServerLevel level, ChunkPos center, int startY, int direction, int maxDepth) {
		int depth = 0;
		for (int dx = -RADIUS; dx <= RADIUS; ++dx) {
			for (int dz = -RADIUS; dz <= RADIUS; ++dz) {
				var chunk = level.m_7726_().m_7131_(center.f_45578_ + dx, center.f_45579_ + dz);
				// A chunk the chunk source returns null for adds nothing to the maximum.
				if (chunk != null) {
					depth = Math.max(depth, of(level, chunk, startY, direction, maxDepth));
				}
				if (depth >= maxDepth) {
					return depth;
				}
			}
		}

		return depth;
	}

	private static int of(ServerLevel level, LevelChunk chunk, int startY, int direction, int maxDepth) {
		var cache = side(level.m_46472_(), direction);
		long pos = chunk.m_7697_().m_45588_();
		int now = level.m_7654_().m_129921_();
		long found = cache.getOrDefault(pos, MISSING);
		// An entry packs the tick above bit 16 and the depth in the low 16 bits, so depth must
		// stay below 65536. A stored tick later than now counts as stale. Example: an entry
		// written at tick 1000 with depth 40 is reused through tick 1599.
		if (found != MISSING && now - (int) (found >> 16) < KEEP_TICKS && now >= (int) (found >> 16)) {
			return (int) (found & 0xFFFFL);
		}

		LevelChunkSection[] sections = chunk.m_7103_();

		// Walks layer by layer from startY until every column has met a solid block, the chunk
		// ends or maxDepth is reached; sections without any solid state are skipped whole.
		int depth = 0;
		int openColumns = 16 * 16;
		// Four longs form a 256-bit set of still-open columns, with column index x + 16 * z; all
		// bits start set.
		long columns0 = -1L, columns1 = -1L, columns2 = -1L, columns3 = -1L;
		int y = startY;
		while (depth < maxDepth && openColumns > 0) {
			int index = chunk.m_151564_(y);
			// Running out of the chunk's sections ends the scan at the depth reached so far.
			if (index < 0 || index >= sections.length) {
				break;
			}

			LevelChunkSection section = sections[index];
			// Counts the rows left in this section along the direction, capped by the remaining
			// depth. Example: y & 15 = 5 gives 6 rows going down and 11 going up.
			int onLayer = Math.min(direction < 0 ? (y & 15) + 1 : 16 - (y & 15), maxDepth - depth);
			// A skipped section advances y by onLayer, so y lands on the first row of the next
			// section in the scan direction.
			if (section.m_188008_() || !section.m_63019_().m_63109_(SOLID)) {
				depth += onLayer;
				y += direction * onLayer;
				continue;
			}

			for (int i = 0; i < onLayer && openColumns > 0; ++i) {
				int localY = y & 15;
				for (int column = 0; column < 16 * 16; ++column) {
					long bit = 1L << (column & 0x3F);
					// Picks the long that holds this column: column 70 is bit 6 of columns1.
					if (((column < 64 ? columns0 : column < 128 ? columns1 : column < 192 ? columns2 : columns3) & bit) == 0) {
						continue;
					}

					if (SOLID.test(section.m_62982_(column & 15, localY, column >> 4))) {
						switch (column >> 6) {
							case 0 -> columns0 &= ~bit;
							case 1 -> columns1 &= ~bit;
							case 2 -> columns2 &= ~bit;
							default -> columns3 &= ~bit;
						}
						--openColumns;
					}
				}
				++depth;
				y += direction;
			}
		}

		// The key holds only the chunk and, through the map, the direction, so this value is
		// returned for any startY or maxDepth until it expires or forget drops it.
		cache.put(pos, ((long) now << 16) | depth);
		return depth;
	}

	static void forget(ResourceKey<Level> dimension, ChunkPos pos) {
		var paths = CACHE.get(dimension);
		if (paths != null) {
			for (var path : paths) {
				path.remove(pos.m_45588_());
			}
		}
	}

	static void purge(int now) {
		for (var paths : CACHE.values()) {
			for (var path : paths) {
				// Drops entries at least KEEP_TICKS old or stamped with a future tick, the same
				// staleness test that of applies.
				path.long2LongEntrySet().removeIf(entry -> now - (int) (entry.getLongValue() >> 16) >= KEEP_TICKS || now < (int) (entry.getLongValue() >> 16));
			}
		}
	}

	static void clear() {
		CACHE.clear();
	}

	private static Long2LongOpenHashMap side(ResourceKey<Level> dimension, int direction) {
		var paths = CACHE.computeIfAbsent(dimension, key -> new Long2LongOpenHashMap[]{new Long2LongOpenHashMap(), new Long2LongOpenHashMap()});
		// Index 0 serves downward scans (negative direction) and index 1 serves upward ones.
		return paths[direction < 0 ? 0 : 1];
	}

	private static final long MISSING = Long.MIN_VALUE;
}
