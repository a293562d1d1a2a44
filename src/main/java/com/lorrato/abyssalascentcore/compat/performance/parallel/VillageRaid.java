/*
 * Identifies villagers and raiders and counts how many of them each region pass ticked, for one
 * line of the RegionStats report.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.raid.Raider;

public final class VillageRaid {

    private static long passes;
    private static long mobs;

    private VillageRaid() {
    }

    /**
     * Any AbstractVillager or Raider counts, including all their subclasses.
     */
    public static boolean member(Entity entity) {
        return entity instanceof AbstractVillager || entity instanceof Raider;
    }

    /**
     * Adds one pass and the number of members in the given list, whatever other mobs it holds.
     */
    static void ran(List<Entity> regional) {
        int count = 0;
        for (Entity entity : regional) {
            if (member(entity)) {
                count++;
            }
        }
        passes++;
        mobs += count;
    }

    static void reset() {
        passes = mobs = 0;
    }

    /**
     * Averages members per recorded pass, giving 0.0 before any pass.
     */
    static String report() {
        return String.format(
                "Village and raid group (parallelVillageRaidMobs): %d passes, avg %.1f villagers and raiders per pass ticked in regions",
                passes, passes == 0 ? 0.0 : (double) mobs / passes);
    }
}
