/*
 * Draws the loaded terrain textures of Xaero's World Map into a square area of the screen. link
 * looks up method handles for Xaero's session, processor, region and texture classes once. draw
 * then walks the 64-block tiles that cover the area, fetches each tile's GL texture id and blits
 * the part that lies inside the square. Any failure sets broken for good, and from then on draw
 * returns false.
 */
package com.lorrato.abyssalascentcore.client.map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.fml.ModList;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * Draws the loaded region tiles of Xaero's World Map, reached through method handles. Once
 * anything about Xaero's classes fails, it stops trying and draws nothing.
 */
public final class XaeroMapTiles {

	private static final Logger LOGGER = LogUtils.getLogger();
	private static final int TILE = 64;
	/**
	 * A region holds 8 × 8 tiles, so it spans 512 blocks.
	 */
	private static final int TILES_PER_REGION = 8;

	/**
	 * These handles are null until link succeeds, and draw only reaches them after link has
	 * returned true.
	 */
	private static MethodHandle currentSession;
	private static MethodHandle mapProcessor;
	private static MethodHandle usable;
	private static MethodHandle caveLayer;
	private static MethodHandle mapRegion;
	private static MethodHandle texture;
	private static MethodHandle glTexture;
	private static boolean linked;
	private static boolean broken;

	private XaeroMapTiles() {}

	/**
	 * Draws the tiles covering the square of {@code size} blocks anchored at
	 * {@code minX}/{@code minZ}, at {@code (x, y)} on the screen.
	 */
	public static boolean draw(GuiGraphics guiGraphics, int minX, int minZ, int x, int y, int size) {
		// The mod check comes before link, so Xaero's classes are never looked up when the mod is
		// absent.
		if (broken || !ModList.get().isLoaded("xaeroworldmap") || !link()) {
			return false;
		}
		try {
			Object session = currentSession.invoke();
			Object processor = session == null ? null : mapProcessor.invoke(session);
			if (processor == null || !(boolean) usable.invoke(processor)) {
				return false;
			}
			// Tiles are read from the processor's current cave layer.
			int layer = (int) caveLayer.invoke(processor);
			Matrix4f pose = guiGraphics.m_280168_().m_85850_().m_252922_();
			// floorDiv handles negative coordinates. With minX = -100 and size 240, tileX runs
			// from -2 through 2, because 2 × 64 = 128 is still below 140.
			for (int tileX = Math.floorDiv(minX, TILE); tileX * TILE < minX + size; tileX++) {
				for (int tileZ = Math.floorDiv(minZ, TILE); tileZ * TILE < minZ + size; tileZ++) {
					int id = textureId(processor, layer, tileX, tileZ);
					if (id == -1) {
						continue;
					}
					// Clips each tile to the square. For tile -2, x0 = -100 and x1 = -64, so the
					// strip is 36 wide and u runs from 28/64 = 0.4375 to 1.
					int x0 = Math.max(tileX * TILE, minX);
					int x1 = Math.min(tileX * TILE + TILE, minX + size);
					int z0 = Math.max(tileZ * TILE, minZ);
					int z1 = Math.min(tileZ * TILE + TILE, minZ + size);
					blit(pose, id, x + x0 - minX, y + z0 - minZ, x1 - x0, z1 - z0,
							(x0 - tileX * TILE) / (float) TILE, (z0 - tileZ * TILE) / (float) TILE,
							(x1 - tileX * TILE) / (float) TILE, (z1 - tileZ * TILE) / (float) TILE);
				}
			}
			return true;
		} catch (Throwable e) {
			broken = true;
			LOGGER.warn(
					"Could not draw Xaero's World Map in FTB Chunks' claim screen; it shows no terrain", e);
			return false;
		}
	}

	/**
	 * Returns -1 when the region or the tile is not loaded. For example, tileX = -2 falls in
	 * region -1 at index 6.
	 */
	private static int textureId(Object processor, int layer, int tileX, int tileZ) throws Throwable {
		Object region = mapRegion.invoke(processor, layer, Math.floorDiv(tileX, TILES_PER_REGION),
				Math.floorDiv(tileZ, TILES_PER_REGION), false);
		if (region == null) {
			return -1;
		}
		Object tile = texture.invoke(region, Math.floorMod(tileX, TILES_PER_REGION),
				Math.floorMod(tileZ, TILES_PER_REGION));
		return tile == null ? -1 : (int) glTexture.invoke(tile);
	}

	/**
	 * Draws one textured quad with the position-texture shader. The corners go top-left,
	 * bottom-left, bottom-right, top-right, each carrying its u/v pair.
	 */
	private static void blit(Matrix4f pose, int texture, int x, int y, int width, int height,
			float u0, float v0, float u1, float v1) {
		RenderSystem.setShaderTexture(0, texture);
		RenderSystem.setShader(GameRenderer::m_172817_);
		BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
		buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
		buffer.m_252986_(pose, x, y, 0).m_7421_(u0, v0).m_5752_();
		buffer.m_252986_(pose, x, y + height, 0).m_7421_(u0, v1).m_5752_();
		buffer.m_252986_(pose, x + width, y + height, 0).m_7421_(u1, v1).m_5752_();
		buffer.m_252986_(pose, x + width, y, 0).m_7421_(u1, v0).m_5752_();
		BufferUploader.m_231202_(buffer.m_231175_());
	}

	/**
	 * All seven handles are found before linked is set, so a partial lookup never counts as
	 * linked. publicLookup reaches only public members, and each MethodType must match Xaero's
	 * declared return and parameter types exactly.
	 */
	private static boolean link() {
		if (linked) {
			return true;
		}
		try {
			Class<?> sessions = Class.forName("xaero.map.WorldMapSession");
			Class<?> processor = Class.forName("xaero.map.MapProcessor");
			Class<?> region = Class.forName("xaero.map.region.MapRegion");
			Class<?> leaf = Class.forName("xaero.map.region.texture.LeafRegionTexture");
			Class<?> regionTexture = Class.forName("xaero.map.region.texture.RegionTexture");
			MethodHandles.Lookup lookup = MethodHandles.publicLookup();
			currentSession = lookup.findStatic(
					sessions, "getCurrentSession", MethodType.methodType(sessions));
			mapProcessor = lookup.findVirtual(
					sessions, "getMapProcessor", MethodType.methodType(processor));
			usable = lookup.findVirtual(processor, "isMapWorldUsable", MethodType.methodType(boolean.class));
			caveLayer = lookup.findVirtual(processor, "getCurrentCaveLayer", MethodType.methodType(int.class));
			mapRegion = lookup.findVirtual(processor, "getMapRegion",
					MethodType.methodType(region, int.class, int.class, int.class, boolean.class));
			texture = lookup.findVirtual(region, "getTexture",
					MethodType.methodType(leaf, int.class, int.class));
			glTexture = lookup.findVirtual(regionTexture, "getGlColorTexture",
					MethodType.methodType(int.class));
			linked = true;
			return true;
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			broken = true;
			LOGGER.warn(
					"Xaero's World Map's classes are not as expected; FTB Chunks' claim screen shows no terrain", e);
			return false;
		}
	}
}
