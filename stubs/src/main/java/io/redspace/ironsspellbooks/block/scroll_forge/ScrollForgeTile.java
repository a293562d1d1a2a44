// Stand-in for Iron's Spellbooks' ScrollForgeTile: the scroll forge's block entity.
package io.redspace.ironsspellbooks.block.scroll_forge;

import io.redspace.ironsspellbooks.registries.BlockRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps no slot contents or saved data, unlike the real scroll forge tile.
 */
public class ScrollForgeTile extends BlockEntity {
    public ScrollForgeTile(BlockPos pos, BlockState state) {
        super(BlockRegistry.SCROLL_FORGE_TILE.get(), pos, state);
    }

    public MutableComponent getDisplayName() {
        return Component.m_237115_("block.irons_spellbooks.scroll_forge");
    }
}
