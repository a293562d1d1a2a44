/*
 * Answers, per chunk and per layer, whether the row of blocks at a given height has any gap, by
 * reading the server's loaded chunk and remembering the answer as packed bits in a per-dimension
 * map. isOpen fills the cache. blockChanged and chunk unloads evict a chunk's entry, and setLayers
 * or a server stop wipe everything. The watched heights in layers only decide which block changes
 * cause an eviction.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Whether a layer is open rather than a sealed floor, answered from the server's real blocks
 * and cached per chunk.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class PortalOpenings {
	private PortalOpenings() {}

	/**
	 * Each value holds two bit pairs per chunk: bits 0–1 for the lower layer and bits 2–3 for the
	 * top layer, each pair a WORKED_OUT flag plus an OPEN flag.
	 */
	private static final Map<ResourceKey<Level>, Map<Long, Byte>> CACHE =
			new ConcurrentHashMap<>();

	private static final int WORKED_OUT = 0b01;
	private static final int OPEN = 0b10;

	private static volatile IntOpenHashSet layers =
			new IntOpenHashSet();

	/**
	 * A different height set clears the whole cache, because answers cached under the old heights
	 * would no longer be evicted by blockChanged; an equal set leaves the cache untouched.
	 */
	static void setLayers(IntOpenHashSet added) {
		if (!added.equals(layers)) {
			layers = added;
			CACHE.clear();
		}
	}

	public static boolean isOpen(ServerLevel level, int chunkX, int chunkZ, boolean topLayer, int feetY) {
		var perChunk = CACHE.computeIfAbsent(level.m_46472_(), dim -> new ConcurrentHashMap<>());
		long key = ChunkPos.m_45589_(chunkX, chunkZ);
		// Each of the two layers keeps its own pair of bits
		int shift = topLayer ? 2 : 0;
		// merge below is atomic, so concurrent lookups for one never-seen chunk cannot clobber each other
		Byte bits = perChunk.get(key);
		// Example: for topLayer (shift 2) a stored 0b1100 has WORKED_OUT set, so its OPEN bit
		// answers true without touching the chunk.
		if (bits != null && (bits >> shift & WORKED_OUT) != 0) {
			return (bits >> shift & OPEN) != 0;
		}

		LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
		// When the chunk source returns no chunk, the answer is false and nothing is cached, so a
		// later call tries again.
		if (chunk == null) {
			return false;
		}

		boolean open = layerHasOpening(chunk, feetY);
		int flags = WORKED_OUT | (open ? OPEN : 0);

		// OR-ing keeps the other layer's pair: a bottom 0b01 merged with a top 0b1100 stores
		// 0b1101.
		perChunk.merge(key, (byte) (flags << shift), (a, b) -> (byte) (a | b));

		return open;
	}

	/** A layer is open if its section is empty or any block in its row cannot occlude. */
	private static boolean layerHasOpening(LevelChunk chunk, int feetY) {
		// A height outside the chunk's build range counts as sealed.
		if (feetY < chunk.m_141937_() || feetY >= chunk.m_151558_()) {
			return false;
		}

		var section = chunk.m_183278_(chunk.m_151564_(feetY));
		if (section.m_188008_()) {
			return true;
		}

		for (int x = 0; x < 16; ++x) {
			for (int z = 0; z < 16; ++z) {
				// feetY & 15 is the row inside the section and also works for negative heights:
				// feetY -3 gives row 13.
				if (!section.m_62982_(x, feetY & 15, z).m_60815_()) {
					return true;
				}
			}
		}

		return false;
	}

	/** Drops a chunk's cached answers when a block at a layer height changes. */
	public static void blockChanged(Level level, BlockPos pos) {
		// Only levels without the f_46443_ flag, and only heights in layers, cause an eviction.
		// The whole chunk entry goes, so both layers' answers are dropped.
		if (!level.f_46443_ && layers.contains(pos.m_123342_())) {
			var perChunk = CACHE.get(level.m_46472_());
			if (perChunk != null) {
				perChunk.remove(ChunkPos.m_151388_(pos));
			}
		}
	}

	@SubscribeEvent
	public static void onChunkUnload(ChunkEvent.Unload event) {
		if (event.getLevel() instanceof ServerLevel level) {
			var perChunk = CACHE.get(level.m_46472_());
			if (perChunk != null) {
				// Dropping the entry on unload means a reloaded chunk is read afresh instead of
				// answered from old bits.
				perChunk.remove(event.getChunk().m_7697_().m_45588_());
			}
		}
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		CACHE.clear();
		// Layers is reset to an empty set, so the next setLayers with any non-empty set counts as
		// a change.
		layers = new IntOpenHashSet();
	}
}
