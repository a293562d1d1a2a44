/*
 * Debug command helpers that put structure templates and generated structures into a server level
 * and save structure blocks. place and grid both go through build, which clears the template's
 * footprint, pastes the template one block diagonally off the given position, and sets a save-mode
 * structure block at that position aimed at it. construct generates a structure start at the
 * source's chunk and places it chunk by chunk over its bounding box. saveAll scans chunks around
 * the source for named save-mode structure blocks and saves each, naming the failures. Each
 * returns a count as the command result, 0 on failure.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** Debug helpers that place structure templates and structures, and save structure blocks. */
public final class StructurePlace {

	// Where a placed template sits relative to its structure block.
	private static final BlockPos OFFSET = new BlockPos(1, 0, 1);
	// A structure larger than this on any side will not fit in one structure block.
	private static final int MOST = 48;
	// Spacing between structures in a grid.
	private static final int GAP = 4;

	/**
	 * Not instantiable; every helper is static.
	 */
	private StructurePlace() {
	}

	/** Places one structure template at the given position with a save-mode structure block. */
	static int place(final CommandSourceStack source, final ResourceLocation id, final BlockPos at) {
		// An empty result means no template has this id, so an error is sent and 0 returned.
		final Optional<StructureTemplate> found = source.m_81372_().m_215082_().m_230407_(id);
		if (found.isEmpty()) {
			source.m_81352_(Component.m_237113_("No structure template " + id));
			return 0;
		}
		final Vec3i size = build(source.m_81372_(), id, found.get(), at);
		// tooBig only adds a warning and the template is still placed; a 50x10x20 template exceeds
		// MOST on x and gets the note.
		final boolean tooBig = size.m_123341_() > MOST || size.m_123342_() > MOST || size.m_123343_() > MOST;
		source.m_288197_(() -> Component.m_237113_("Placed " + id + " (" + size.m_123341_() + "x"
				+ size.m_123342_() + "x" + size.m_123343_() + ") with its structure block at "
				+ at.m_123344_() + ", ready to save" + (tooBig
						? "; it is over " + MOST + " on a side, more than a structure block can save" : "")),
				true);
		return 1;
	}

	/** Generates a registered structure at the source's chunk and places it in every chunk it covers. */
	static int construct(final CommandSourceStack source, final ResourceLocation id) {
		final ServerLevel level = source.m_81372_();
		// The null check covers an id with no registered structure.
		final Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(id);
		if (structure == null) {
			source.m_81352_(Component.m_237113_("No structure " + id));
			return 0;
		}
		final ChunkGenerator generator = level.m_7726_().m_8481_();
		// The start is made for the chunk holding the command source's position.
		final ChunkPos chunk = new ChunkPos(BlockPos.m_274446_(source.m_81371_()));
		// The biome predicate accepts everything, so biome never blocks the start here.
		final StructureStart start = structure.m_226596_(level.m_9598_(), generator,
				generator.m_62218_(), level.m_7726_().m_214994_(), level.m_215082_(),
				level.m_7328_(), chunk, 0, level, biome -> true);
		// When the start is not valid nothing is placed and 0 is returned.
		if (!start.m_73603_()) {
			source.m_81352_(Component.m_237113_("Could not build " + id + " here"));
			return 0;
		}
		final net.minecraft.world.level.levelgen.structure.BoundingBox box = start.m_73601_();
		// Box corners are shifted right by 4 into chunk coordinates: a min x of -20 gives chunk -2
		// and a max x of 40 gives chunk 2, so chunks -2 to 2 are covered.
		final ChunkPos from = new ChunkPos(SectionPos.m_123171_(box.m_162395_()),
				SectionPos.m_123171_(box.m_162398_()));
		final ChunkPos to = new ChunkPos(SectionPos.m_123171_(box.m_162399_()),
				SectionPos.m_123171_(box.m_162401_()));
		// Each chunk gets a clip box of its own 16x16 columns over the level's full height, so
		// each call places only what falls in that chunk, and the chunks together cover the whole
		// box.
		ChunkPos.m_45599_(from, to).forEach(each -> start.m_226850_(level, level.m_215010_(), generator,
				level.m_213780_(), new net.minecraft.world.level.levelgen.structure.BoundingBox(each.m_45604_(),
						level.m_141937_(), each.m_45605_(), each.m_45608_(), level.m_151558_(),
						each.m_45609_()),
				each));
		// The piece count is the command result, so a start with no pieces returns 0.
		final int pieces = start.m_73602_().size();
		source.m_288197_(() -> Component.m_237113_("Built " + id + " (" + pieces + " pieces) from "
				+ box.m_162394_().m_123344_()), true);
		return pieces;
	}

	/**
	 * Lays every structure template whose id starts with a prefix out in a roughly square grid, each
	 * spaced by its own size.
	 */
	static int grid(final CommandSourceStack source, final String prefix) {
		final ServerLevel level = source.m_81372_();
		// Sorting the ids keeps the grid layout the same on each run.
		final List<ResourceLocation> ids = level.m_215082_().m_230355_()
				.filter(id -> id.toString().startsWith(prefix)).sorted().toList();
		if (ids.isEmpty()) {
			source.m_81352_(Component.m_237113_("No structure templates start with " + prefix));
			return 0;
		}
		final BlockPos origin = BlockPos.m_274446_(source.m_81371_());
		// For 10 templates sqrt gives about 3.16, so 4 columns and 3 rows, the last holding 2.
		final int columns = (int) Math.ceil(Math.sqrt(ids.size()));
		int x = 0, z = 0, rowDepth = 0, placed = 0;
		for (int i = 0; i < ids.size(); i++) {
			// A new row begins every columns entries, and z moves past the deepest template of the
			// finished row plus GAP, so rows never overlap.
			if (i > 0 && i % columns == 0) {
				x = 0;
				z += rowDepth + GAP;
				rowDepth = 0;
			}
			final Optional<StructureTemplate> found = level.m_215082_().m_230407_(ids.get(i));
			// A missing template still uses its index, so row breaks follow list positions, not
			// placed count.
			if (found.isEmpty()) {
				continue;
			}
			final Vec3i size = build(level, ids.get(i), found.get(), origin.m_7918_(x, 0, z));
			// x moves past the width, the structure block's one-block offset and GAP: a 10-wide
			// template puts the next one 15 further on.
			x += size.m_123341_() + OFFSET.m_123341_() + GAP;
			rowDepth = Math.max(rowDepth, size.m_123343_() + OFFSET.m_123343_());
			placed++;
		}
		final int total = placed;
		source.m_288197_(() -> Component.m_237113_("Placed " + total + " structures starting with "
				+ prefix + " in a grid from " + origin.m_123344_() + ", each with its structure block at its corner"), true);
		return total;
	}

	/** Saves every named save-mode structure block within the radius, then tells how many were saved. */
	static int saveAll(final CommandSourceStack source, final int radius) {
		final ServerLevel level = source.m_81372_();
		final BlockPos centre = BlockPos.m_274446_(source.m_81371_());
		// A radius of 40 gives 40 >> 4 = 2, plus 1 for partly covered chunks, so a 7x7 chunk
		// square around the centre's chunk is scanned.
		final int chunks = (radius >> 4) + 1;
		final java.util.List<String> saved = new java.util.ArrayList<>();
		final java.util.List<String> failed = new java.util.ArrayList<>();
		for (int cx = -chunks; cx <= chunks; cx++) {
			for (int cz = -chunks; cz <= chunks; cz++) {
				final int chunkX = (centre.m_123341_() >> 4) + cx;
				final int chunkZ = (centre.m_123343_() >> 4) + cz;
				// Chunks that fail this level check are skipped.
				if (!level.m_7232_(chunkX, chunkZ)) {
					continue;
				}
				// Iterating a copy keeps the loop independent of changes to the chunk's map while
				// saving.
				for (final BlockEntity entity : java.util.List.copyOf(
						level.m_6325_(chunkX, chunkZ).m_62954_().values())) {
					// The chunk square is coarse; this trims to blocks within radius on x and z,
					// with y ignored.
					if (entity instanceof StructureBlockEntity block
							&& block.m_59908_() == StructureMode.SAVE
							&& Math.abs(block.m_58899_().m_123341_() - centre.m_123341_()) <= radius
							&& Math.abs(block.m_58899_().m_123343_() - centre.m_123343_()) <= radius) {
						final String name = block.m_59895_();
						// Blocks with no name are skipped and counted neither as saved nor failed.
						if (name == null || name.isEmpty()) {
							continue;
						}
						(block.m_59889_(true) ? saved : failed).add(name);
					}
				}
			}
		}
		// Only successes count toward the result; failures appear just in the message.
		final int total = saved.size();
		source.m_288197_(() -> Component.m_237113_("Saved " + total
				+ " structures to the world's generated folder" + (failed.isEmpty() ? ""
						: "; could not save " + String.join(", ", failed))),
				true);
		return total;
	}

	private static Vec3i build(final ServerLevel level, final ResourceLocation id,
			final StructureTemplate template, final BlockPos at) {
		final Vec3i size = template.m_163801_();
		final BlockPos corner = at.m_121955_(OFFSET);
		final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		// Clear the area first so nothing already there ends up in the saved structure.
		for (int x = 0; x < size.m_123341_(); x++) {
			for (int y = 0; y < size.m_123342_(); y++) {
				for (int z = 0; z < size.m_123343_(); z++) {
					pos.m_122154_(corner, x, y, z);
					// Any block entity content is cleared before the block is overwritten.
					net.minecraft.world.Clearable.m_18908_(level.m_7702_(pos));
					level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50454_.m_49966_(), 2);
				}
			}
		}
		final net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings settings
				= new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings()
						.m_163782_(false);
		// The template goes at corner, which is at plus OFFSET, so the structure block at at sits
		// diagonally outside the footprint.
		template.m_230328_(level, corner, corner, settings, level.m_213780_(), 2);
		net.minecraft.world.Clearable.m_18908_(level.m_7702_(at));
		level.m_7731_(at, net.minecraft.world.level.block.Blocks.f_50677_.m_49966_()
				.m_61124_(net.minecraft.world.level.block.StructureBlock.f_57110_, StructureMode.SAVE), 3);
		// The entity gets the same id, an offset of OFFSET and the template's size, so saving from
		// it covers exactly the pasted area.
		if (level.m_7702_(at) instanceof StructureBlockEntity block) {
			block.m_59860_(StructureMode.SAVE);
			block.m_59874_(id);
			block.m_59885_(OFFSET);
			block.m_155797_(size);
			block.m_59876_(false);
			block.m_59898_(true);
			block.m_6596_();
			// Called after every field is set, with the block's current state passed as both old
			// and new.
			level.m_7260_(at, block.m_58900_(), block.m_58900_(), 3);
		}
		return size;
	}
}
