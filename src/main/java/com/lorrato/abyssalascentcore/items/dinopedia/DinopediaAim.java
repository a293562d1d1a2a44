/*
 * Tells whether a living Dinopedia creature lies within 10 blocks of the player and inside a
 * narrow cone around the view direction, with the cone widened for wider creatures.
 */
package com.lorrato.abyssalascentcore.items.dinopedia;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DinopediaAim {

    private static final double RANGE = 10.0;
    private static final double HALF_ANGLE = 8.0;

    private DinopediaAim() {}

    public static boolean creatureInFront(Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        AABB around = player.m_20191_().m_82400_(RANGE);
        for (Entity entity : player.m_9236_().m_6249_(player,
                around, e -> e.m_6084_() && isInBook(e))) {
            Vec3 toward = entity.m_20191_().m_82399_().m_82546_(eye);
            double distance = toward.m_82553_();
            // Skips entities whose centre is almost at the eye, where no direction can be taken.
            // Also skips those whose nearest edge, measured as centre distance minus half width,
            // lies beyond RANGE.
            if (distance < 1.0E-3 || distance - entity.m_20205_() / 2.0 > RANGE) {
                continue;
            }
            // The cone's half-angle is 8 degrees plus the angle subtended by half the entity's
            // width. A creature 2 wide at 5 blocks adds atan(1/5), about 11.3 degrees, for about
            // 19.3 in total.
            double allowed = Math.toRadians(HALF_ANGLE)
                    + Math.atan2(entity.m_20205_() / 2.0, distance);
            // Compares cosines instead of angles: a value at or above cos(allowed) means the
            // creature is within the allowed angle of the look vector.
            if (toward.m_82541_().m_82526_(look) >= Math.cos(allowed)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInBook(Entity entity) {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        return DinopediaEntries.find(id) != null;
    }

}
