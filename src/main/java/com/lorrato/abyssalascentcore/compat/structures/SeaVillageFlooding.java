/*
 * Keeps a per-thread switch that start turns on only when the level is the Abyssal Sea and end
 * turns off; flood, called for each piece's place settings between them, adds AirToWaterProcessor
 * while the switch is on.
 */
package com.lorrato.abyssalascentcore.compat.structures;

import com.lorrato.abyssalascentcore.util.PackLevels;
import com.lorrato.abyssalascentcore.worldgen.processor.AirToWaterProcessor;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;

/**
 * Adds the air-to-water processor to a sea village's pieces while the village
 * is building in the Abyssal Sea, tracked per thread.
 */
public final class SeaVillageFlooding {

    private static final ThreadLocal<Boolean> BUILDING = ThreadLocal.withInitial(() -> false);

    private SeaVillageFlooding() {
    }

    /** A village starts building: flooding is on only in the Abyssal Sea. */
    public static void start(Level level) {
        BUILDING.set(level.m_46472_() == PackLevels.ABYSSAL_SEA);
    }

    public static void end() {
        BUILDING.set(false);
    }

    /** Adds the air-to-water processor once while a village is building on this thread. */
    public static void flood(StructurePlaceSettings settings) {
        // Checking the list first stops pieces that share settings from getting the processor
        // twice.
        if (BUILDING.get() && !settings.m_74411_().contains(AirToWaterProcessor.INSTANCE)) {
            settings.m_74383_(AirToWaterProcessor.INSTANCE);
        }
    }
}
