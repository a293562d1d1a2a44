// Stand-in for Alex's Caves' NuclearFurnaceBlockEntity: a furnace that cooks by its own recipe type.
package com.github.alexmodguy.alexscaves.server.block.blockentity;

import com.github.alexmodguy.alexscaves.server.recipe.ACRecipeRegistry;
import com.github.alexmodguy.alexscaves.server.recipe.NuclearFurnaceRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class NuclearFurnaceBlockEntity extends BlockEntity {
    public NuclearFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(ACBlockEntityRegistry.NUCLEAR_FURNACE.get(), pos, state);
    }

    /** The recipe type the furnace cooks with. */
    public static RecipeType<NuclearFurnaceRecipe> getRecipeType() {
        return ACRecipeRegistry.NUCLEAR_FURNACE_TYPE.get();
    }
}
