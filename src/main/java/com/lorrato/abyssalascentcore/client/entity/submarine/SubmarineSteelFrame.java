/*
 * Picks the steel texture for a submarine entity: the fixed steel texture when the hull upgrade is
 * present, and null otherwise, leaving the caller to keep its default.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.compat.submarine.SubmarineUpgrades;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Steel texture for submarines that carry the hull upgrade.
 */
public final class SubmarineSteelFrame {

    public static final ResourceLocation TEXTURE = new ResourceLocation(
            "abyssal_ascent", "textures/entity/submarine/steel_submarine.png");

    private SubmarineSteelFrame() { }

    /** null when the submarine has no hull upgrade. */
    public static ResourceLocation texture(Entity submarine) {
        return SubmarineUpgrades.has(submarine, SubmarineUpgrades.Upgrade.HULL) ? TEXTURE : null;
    }

}
