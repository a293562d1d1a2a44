// Stand-in for Alex's Caves' NuclearFurnaceBlockEntity: a furnace that cooks by its own recipe type.
package com.github.alexmodguy.alexscaves.server.block.blockentity;

import com.github.alexmodguy.alexscaves.server.recipe.ACRecipeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class NuclearFurnaceBlockEntity extends BlockEntity {
    public NuclearFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(ACBlockEntityRegistry.NUCLEAR_FURNACE.get(), pos, state);
    }

    /** The type a pack's Alex's Caves config has the furnace cook with instead of its own; null for its own. */
    public static RecipeType<?> configuredType;

    /** The recipe type the furnace cooks with. */
    public static RecipeType<?> getRecipeType() {
        return configuredType != null ? configuredType : ACRecipeRegistry.NUCLEAR_FURNACE_TYPE.get();
    }
}
