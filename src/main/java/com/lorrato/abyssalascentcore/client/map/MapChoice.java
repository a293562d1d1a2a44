/*
 * Reports whether the config turns off FTB Chunks' map. It can also open Xaero's World Map screen
 * by reflection, so this code needs no compile-time link to that mod. A false result from
 * openXaero tells the caller to fall back.
 */
package com.lorrato.abyssalascentcore.client.map;

import com.lorrato.abyssalascentcore.client.config.MapConfig;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Whether Xaero's World Map opens in place of FTB Chunks' map, and the reflective opening of it.
 */
public final class MapChoice {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Static, so after one failure Xaero's map is never tried again while the game runs.
	 */
	private static boolean broken;

	private MapChoice() {}

	/** Whether the config turns FTB Chunks' map off. */
	public static boolean ftbMapOff() {
		return MapConfig.ftbChunksMapOff();
	}

	/**
	 * Opens Xaero's map in FTB Chunks' place, and says whether it did. After one failure it stops
	 * trying.
	 */
	public static boolean openXaero() {
		if (broken || !ModList.get().isLoaded("xaeroworldmap")) {
			return false;
		}
		Minecraft minecraft = Minecraft.m_91087_();
		// Without a local player the map is not opened.
		if (minecraft.f_91074_ == null) {
			return false;
		}
		try {
			Class<?> sessions = Class.forName("xaero.map.WorldMapSession");
			// A static call, which is why invoke gets a null target. A null session means the map
			// cannot open yet, and that does not count as a failure.
			Object session = sessions.getMethod("getCurrentSession").invoke(null);
			if (session == null) {
				return false;
			}
			Object processor = sessions.getMethod("getMapProcessor").invoke(session);
			Class<?> processorClass = Class.forName("xaero.map.MapProcessor");
			Constructor<?> map = Class.forName("xaero.map.gui.GuiMap").getConstructor(
					Screen.class, Screen.class, processorClass, Entity.class);
			// The screen is built with two null screens, the session's map processor and the
			// client's m_91288_ entity, matching the constructor looked up above.
			minecraft.m_91152_((Screen) map.newInstance(null, null, processor, minecraft.m_91288_()));
			return true;
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			broken = true;
			LOGGER.warn("Could not open Xaero's World Map in place of FTB Chunks' map; FTB Chunks' map opens instead", e);
			return false;
		}
	}
}
