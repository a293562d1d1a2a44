/*
 * Hooks the steel quarry's block entity type into renderer registration, so Alex's Caves'
 * QuarryBlockRenderer draws it.
 */
package com.lorrato.abyssalascentcore.client.gui.quarry;

import com.github.alexmodguy.alexscaves.client.render.blockentity.QuarryBlockRenderer;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.SteelQuarry;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;

/**
 * Registers Alex's Caves' quarry block entity renderer for the steel quarry's
 * block entity type.
 */
public final class SteelQuarryRenderers {

    private SteelQuarryRenderers() {}

    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The raw cast lets the constructor reference be accepted without matching generic
        // parameters.
        event.registerBlockEntityRenderer((BlockEntityType) SteelQuarry.BLOCK_ENTITY.get(),
                QuarryBlockRenderer::new);
    }
}
