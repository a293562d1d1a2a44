/*
 * Passes upgrade masks and power fractions received for a submarine to that entity in the current
 * client level, found by its id. The update is silently dropped when no level is loaded or the id
 * matches no entity.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.compat.submarine.SubmarineUpgrades;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarinePower;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Applies received submarine upgrade and power state to the entity in the client level.
 */
public final class SubmarineUpgradeView {

    private SubmarineUpgradeView() { }

    public static void received(int entityId, int mask) {
        Entity submarine = submarine(entityId);
        if (submarine != null)
            SubmarineUpgrades.received(submarine, mask);
    }

    public static void power(int entityId, float fraction) {
        Entity submarine = submarine(entityId);
        if (submarine != null)
            SubmarinePower.received(submarine, fraction);
    }

    /**
     * Returns null both when no level is loaded and when the level has no entity with this id.
     */
    private static Entity submarine(int entityId) {
        return Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_6815_(entityId);
    }

}
