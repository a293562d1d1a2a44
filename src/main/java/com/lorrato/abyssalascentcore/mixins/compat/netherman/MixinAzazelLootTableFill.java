/*
 * Hooks every randomizable container's m_59626_ so that, once a loot table id is set,
 * AzazelWake.fillNow can fill the container straight away.
 */
package com.lorrato.abyssalascentcore.mixins.compat.netherman;

import com.lorrato.abyssalascentcore.compat.netherman.AzazelWake;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RandomizableContainerBlockEntity.class)
public abstract class MixinAzazelLootTableFill {

    @Inject(method = "m_59626_", at = @At("TAIL"), remap = false)
    private void aacore$fillAzazelTable(ResourceLocation table, long seed, CallbackInfo ci) {
        // Only the table id is passed on and the seed is unused here. Which tables lead to a fill
        // is decided inside fillNow.
        AzazelWake.fillNow((RandomizableContainerBlockEntity) (Object) this, table);
    }
}
