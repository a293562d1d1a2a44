/*
 * After the horse inventory screen paints its background, draws the hippocampus chest slots
 * through HippocampusChestSlots for the horse the screen shows.
 */
package com.lorrato.abyssalascentcore.mixins.compat.mots;

import com.lorrato.abyssalascentcore.client.entity.hippocampus.HippocampusChestSlots;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.HorseInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.HorseInventoryMenu;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HorseInventoryScreen.class)
public abstract class MixinHorseInventoryScreenHippocampusChest extends AbstractContainerScreen<HorseInventoryMenu> {

    /**
     * Shadows the screen's own horse field so the hook can pass the entity to
     * HippocampusChestSlots directly.
     */
    @Shadow
    @Final
    private AbstractHorse f_98812_;

    protected MixinHorseInventoryScreenHippocampusChest(HorseInventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Inject(method = "renderBg", at = @At("TAIL"))
    private void aacore$hippocampusChestSlots(GuiGraphics graphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        // The two middle arguments are the centred origin. For example, f_96543_ 400 and f_97726_
        // 176 give (400 - 176) / 2 = 112, and because integer division drops the half, 401 also
        // gives 112. Running at TAIL draws the slots over the background.
        HippocampusChestSlots.draw(graphics, this.f_98812_, (this.f_96543_ - this.f_97726_) / 2, (this.f_96544_ - this.f_97727_) / 2, this.f_97727_);
    }
}
