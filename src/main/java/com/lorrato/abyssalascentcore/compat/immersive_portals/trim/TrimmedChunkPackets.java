/*
 * Builds chunk packets for a neighbouring layer. cut stores the chunk and band in a thread-local
 * for the length of the packet constructor call. During that call, isCut and keptBlockEntities
 * read it to blank sections and drop block entities outside the band, and cutSize and writeCut
 * give the byte layout of a blanked section. After construction, cut adds light mask bits for
 * sections outside the band.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals.trim;

import io.netty.buffer.Unpooled;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacketData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.lighting.LevelLightEngine;

/**
 * Chunk packets for a neighbouring layer in which the sections outside a band are sent as empty
 * air and their block entities are left out.
 */
public final class TrimmedChunkPackets {
	private TrimmedChunkPackets() {}

	public static ClientboundLevelChunkWithLightPacket whole(LevelChunk chunk, LevelLightEngine light) {
		// Passes null for both BitSets, the form used for a chunk sent whole.
		return new ClientboundLevelChunkWithLightPacket(chunk, light, null, null);
	}

	/**
	 * Set only inside cut around the packet constructor and bound to the calling thread, so the
	 * lookups act only on the chunk being cut on that same thread.
	 */
	private static final ThreadLocal<Cut> CUT = new ThreadLocal<>();

	private record Cut(LevelChunk chunk, int band) {}

	/** A chunk packet with the sections outside {@code band} cut, or the whole chunk for {@link TrimBand#FULL}. */
	public static ClientboundLevelChunkWithLightPacket cut(LevelChunk chunk, LevelLightEngine light, int band) {
		if (band == TrimBand.FULL) {
			return whole(chunk, light);
		}

		// Light goes out for the band's light sections and the ones bordering it.
		var clientInitialized = new BitSet();
		// BitSet.set excludes its end index, so this marks low through high + 2, the same range
		// TrimBand.containsLight accepts. Example: band 3..5 marks indices 3 to 7.
		clientInitialized.set(TrimBand.low(band), TrimBand.high(band) + 3);

		CUT.set(new Cut(chunk, band));
		ClientboundLevelChunkWithLightPacket packet;
		try {
			packet = new ClientboundLevelChunkWithLightPacket(chunk, light, clientInitialized, clientInitialized);
		} finally {
			// Removed in finally, so a constructor that throws does not leave a band behind for
			// later packets on this thread.
			CUT.remove();
		}

		// Outside that range, sections the server holds light data for are marked in the
		// packet's sky and block masks.
		ClientboundLightUpdatePacketData data = packet.m_195720_();
		ChunkPos chunkPos = chunk.m_7697_();
		for (int index = 0; index < light.m_164446_(); ++index) {
			if (clientInitialized.get(index)) {
				continue;
			}

			var section = SectionPos.m_123196_(chunkPos, light.m_164447_() + index);
			if (light.m_75814_(LightLayer.SKY).m_8079_(section) != null) {
				data.m_195751_().set(index);
			}

			if (light.m_75814_(LightLayer.BLOCK).m_8079_(section) != null) {
				data.m_195758_().set(index);
			}
		}

		return packet;
	}

	/** Whether {@code section} of the chunk being cut lies outside its band. */
	public static boolean isCut(LevelChunk chunk, LevelChunkSection section) {
		var cut = CUT.get();
		// No cut in progress, or a different chunk, means nothing is cut.
		if (cut == null || cut.chunk() != chunk) {
			return false;
		}

		var sections = chunk.m_7103_();
		for (int sectionIndex = 0; sectionIndex < sections.length; ++sectionIndex) {
			// Sections are matched by identity; a section not found in this chunk is reported as
			// kept.
			if (sections[sectionIndex] == section) {
				return !TrimBand.contains(cut.band(), sectionIndex);
			}
		}
		return false;
	}

	/**
	 * The on-wire size of a cut section as {@link #writeCut} writes it: a zero block count, an
	 * all-air state container and the section's biomes.
	 */
	public static int cutSize(LevelChunkSection section) {
		// Must equal what writeCut writes, byte for byte: 2 for the short, the cached empty-state
		// bytes, then the biome container's size. Any mismatch would put the rest of the buffer at
		// the wrong offsets.
		return 2 + emptyStates().length + section.m_187996_().m_63137_();
	}

	public static void writeCut(LevelChunkSection section, FriendlyByteBuf buffer) {
		buffer.writeShort(0);
		buffer.writeBytes(emptyStates());
		section.m_187996_().m_63135_(buffer);
	}

	/** Keeps only the block entities inside the band of the chunk being cut. */
	public static Map<BlockPos, BlockEntity> keptBlockEntities(LevelChunk chunk, Map<BlockPos, BlockEntity> blockEntities) {
		var cut = CUT.get();
		if (cut == null || cut.chunk() != chunk) {
			return blockEntities;
		}

		// Builds a new map with only the block entities whose section lies inside the band,
		// leaving the input map unchanged.
		Map<BlockPos, BlockEntity> kept = new HashMap<>();
		for (var entry : blockEntities.entrySet()) {
			if (TrimBand.contains(cut.band(), chunk.m_151564_(entry.getKey().m_123342_()))) {
				kept.put(entry.getKey(), entry.getValue());
			}
		}

		return kept;
	}

	/**
	 * Serialized bytes of an all-air state container, built on first use and shared by every cut
	 * section.
	 */
	private static volatile byte[] emptyStates;

	private static byte[] emptyStates() {
		var cached = emptyStates;
		// Two threads may both build the array; each builds it the same way, and the last write
		// stays.
		if (cached == null) {
			PalettedContainer<BlockState> container = new PalettedContainer<>(
					Block.f_49791_,
					Blocks.f_50016_.m_49966_(),
					PalettedContainer.Strategy.f_188137_
			);
			var buffer = new FriendlyByteBuf(Unpooled.buffer(container.m_63137_()));
			container.m_63135_(buffer);
			cached = new byte[buffer.readableBytes()];
			buffer.readBytes(cached);
			emptyStates = cached;
		}

		return cached;
	}
}
