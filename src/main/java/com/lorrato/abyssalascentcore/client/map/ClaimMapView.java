/*
 * Draws a 15 by 15 chunk map centred on the player's chunk. The order is a dark background, then
 * Xaero's terrain tiles, then a colour tint on every chunk claimed by a team. A claimed chunk also
 * gets an opaque edge on each side whose neighbour it does not connect to. Claims are read from
 * FTB Chunks' client map data for the given dimension.
 */
package com.lorrato.abyssalascentcore.client.map;

import dev.ftb.mods.ftbchunks.client.map.MapChunk;
import dev.ftb.mods.ftbchunks.client.map.MapDimension;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.math.XZ;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Draws the claim map around the player: the terrain from Xaero's World Map through
 * {@link XaeroMapTiles}, and over it each claimed chunk tinted and outlined in its team's colour.
 */
public final class ClaimMapView {

	private static final int CHUNKS = 15;
	private static final int CELL = 16;
	/**
	 * One pixel per block, since a chunk is 16 blocks wide. That makes the map 240 pixels square.
	 */
	private static final int SIZE = CHUNKS * CELL;

	private static final int BACKGROUND = 0xFF101418;
	private static final int TINT_ALPHA = 0x50;
	private static final int EDGE_ALPHA = 0xD0;

	private ClaimMapView() {}

	public static void draw(GuiGraphics guiGraphics, int x, int y, MapDimension dimension) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null) {
			return;
		}
		ChunkPos centre = player.m_146902_();
		// CHUNKS / 2 is 7, which leaves seven chunks on each side of the player's chunk.
		int minChunkX = centre.f_45578_ - CHUNKS / 2;
		int minChunkZ = centre.f_45579_ - CHUNKS / 2;

		guiGraphics.m_280509_(x, y, x + SIZE, y + SIZE, BACKGROUND);
		// Chunk coordinates are turned into block coordinates, so Xaero draws 240 blocks onto 240
		// pixels.
		XaeroMapTiles.draw(guiGraphics, minChunkX * CELL, minChunkZ * CELL, x, y, SIZE);
		drawClaims(guiGraphics, x, y, dimension, minChunkX, minChunkZ);
	}

	/**
	 * A tint where a claim reaches, with the edge drawn only where it stops, so a team's chunks read
	 * as one territory. The neighbours are looked up once each.
	 */
	private static void drawClaims(GuiGraphics guiGraphics, int x, int y, MapDimension dimension,
			int minChunkX, int minChunkZ) {
		// One spare ring of chunks lets every drawn chunk compare with all four neighbours without
		// bounds checks. That is 17 × 17 = 289 lookups.
		MapChunk[][] chunks = new MapChunk[CHUNKS + 2][CHUNKS + 2];
		for (int i = 0; i < chunks.length; i++) {
			for (int j = 0; j < chunks[i].length; j++) {
				// Index i maps to chunk minChunkX - 1 + i, so i = 1 is the map's first column.
				chunks[i][j] = chunk(dimension, minChunkX - 1 + i, minChunkZ - 1 + j);
			}
		}
		for (int i = 1; i <= CHUNKS; i++) {
			for (int j = 1; j <= CHUNKS; j++) {
				MapChunk chunk = chunks[i][j];
				Color4I colour = chunk.getTeam()
						.map(team -> team.getProperties().get(TeamProperties.COLOR)).orElse(null);
				if (colour == null) {
					continue;
				}
				// The colour's own alpha is dropped, and TINT_ALPHA or EDGE_ALPHA goes in the top
				// byte instead.
				int rgb = (colour.redi() << 16) | (colour.greeni() << 8) | colour.bluei();
				int left = x + (i - 1) * CELL;
				int top = y + (j - 1) * CELL;
				guiGraphics.m_280509_(left, top, left + CELL, top + CELL, (TINT_ALPHA << 24) | rgb);

				int edge = (EDGE_ALPHA << 24) | rgb;
				// i runs along x and j along z, so these four checks cover the west, east, north
				// and south sides in that order.
				if (!chunk.connects(chunks[i - 1][j])) {
					guiGraphics.m_280509_(left, top, left + 1, top + CELL, edge);
				}
				if (!chunk.connects(chunks[i + 1][j])) {
					guiGraphics.m_280509_(left + CELL - 1, top, left + CELL, top + CELL, edge);
				}
				if (!chunk.connects(chunks[i][j - 1])) {
					guiGraphics.m_280509_(left, top, left + CELL, top + 1, edge);
				}
				if (!chunk.connects(chunks[i][j + 1])) {
					guiGraphics.m_280509_(left, top + CELL - 1, left + CELL, top + CELL, edge);
				}
			}
		}
	}

	private static MapChunk chunk(MapDimension dimension, int chunkX, int chunkZ) {
		XZ pos = XZ.of(chunkX, chunkZ);
		// The chunk is read from the region that contains it in FTB Chunks' client map data.
		return dimension.getRegion(XZ.regionFromChunk(chunkX, chunkZ)).getDataBlocking().getChunk(pos);
	}
}
