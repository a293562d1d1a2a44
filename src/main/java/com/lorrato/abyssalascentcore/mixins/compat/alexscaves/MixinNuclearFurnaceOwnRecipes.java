/*
 * At the head of the nuclear furnace's getRecipeFor, looks up NuclearFurnaceRecipes.own using the
 * furnace's level and the input stack. A match is returned and the original lookup is cancelled.
 * An empty Optional lets the furnace's own recipe search run as usual.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.compat.nuclear.NuclearFurnaceRecipes;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.block.blockentity.NuclearFurnaceBlockEntity", remap = false)
public abstract class MixinNuclearFurnaceOwnRecipes {
    @Inject(method = "getRecipeFor", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$ownRecipesFirst(ItemStack input, CallbackInfoReturnable<Optional<AbstractCookingRecipe>> cir) {
        Optional<AbstractCookingRecipe> own = NuclearFurnaceRecipes.own(((BlockEntity) (Object) this).m_58904_(), input);
        // Only a present result cancels the original, so inputs with no custom recipe keep the
        // furnace's default recipes.
        if (own.isPresent()) {
            cir.setReturnValue(own);
        }
    }
}
