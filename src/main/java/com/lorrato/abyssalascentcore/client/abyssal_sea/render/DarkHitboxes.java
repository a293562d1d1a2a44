/*
 * Decides per entity whether its hitbox is hidden, and only ever in the level
 * DeepSeaEffects.isDeepSea recognises. hidden samples three points of the entity and asks lit at
 * each one. lit counts either block light or the light FloodlightModel reports, so a floodlight's
 * beam keeps a box shown just as a torch does.
 */
package com.lorrato.abyssalascentcore.client.abyssal_sea.render;

import com.lorrato.abyssalascentcore.client.entity.submarine.FloodlightModel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

/**
 * Whether an entity's hitbox should be hidden in the Abyssal Sea: only when no block light and no
 * floodlight reaches its centre, its eyes or its feet.
 */
public final class DarkHitboxes {

    private DarkHitboxes() {}

    /**
     * Returns false early outside the sea, and for the local player and its mount, so those never
     * reach the light lookups.
     */
    public static boolean hidden(Entity entity) {
        Level level = entity.m_9236_();
        if (!DeepSeaEffects.isDeepSea(level)) return false;
        Entity eye = Minecraft.m_91087_().f_91074_;
        // The player and whatever the player rides always keep their hitboxes.
        if (entity == eye || (eye != null && entity == eye.m_20202_())) return false;
        AABB box = entity.m_20191_();
        // Any light at the centre, the eyes or the feet keeps the hitbox shown.
        return !lit(level, BlockPos.m_274446_(box.m_82399_()))
                && !lit(level, BlockPos.m_274446_(entity.m_146892_()))
                && !lit(level, entity.m_20183_());
    }

    /** Block light, or a floodlight's. */
    private static boolean lit(Level level, BlockPos pos) {
        // Any value above zero counts: light level 1 from either source is enough to keep the box
        // shown.
        return level.m_45517_(LightLayer.BLOCK, pos) > 0
                || FloodlightModel.blockLight(level, pos) > 0;
    }
}
