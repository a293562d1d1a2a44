/*
 * Locks this mod's tab header in the Sodium options screen while UpscalingLock says so. The
 * constructor marks whether this header belongs to the mod and whether purescale is loaded. Each
 * render then re-applies the enabled state and reports hover while locked.
 */
package com.lorrato.abyssalascentcore.mixins.compat.sodiumoptionsapi;

import com.lorrato.abyssalascentcore.compat.purescale.UpscalingLock;

import me.jellysquid.mods.sodium.client.gui.widgets.FlatButtonWidget;
import me.jellysquid.mods.sodium.client.util.Dim2i;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Disables this mod's tab header in the Sodium options screen while {@link UpscalingLock#locked()} holds,
 * and reports when the locked header is pointed at.
 */
@Pseudo
@Mixin(targets = "toni.sodiumoptionsapi.gui.TabHeaderWidget", remap = false)
public abstract class MixinTabHeaderUpscalingLock {

    /**
     * True only for this mod's header, and only when purescale is loaded. Every other header skips
     * the render hook.
     */
    @Unique private boolean aacore$upscaling;

    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void aacore$noteEntry(Dim2i dim, String modId, Runnable onClick, CallbackInfo ci) {
        // Computed once, when the widget is built, because the mod id is only passed to the
        // constructor.
        aacore$upscaling = "abyssalascentcore".equals(modId)
                && ModList.get().isLoaded("purescale");
    }

    @Inject(method = "m_88315_", at = @At("HEAD"), remap = false)
    private void aacore$lockWithoutShaders(GuiGraphics graphics, int mouseX, int mouseY, float partialTick,
                                           CallbackInfo ci) {
        if (!aacore$upscaling) return;
        // The cast through Object is needed because the mixin class is unrelated to
        // FlatButtonWidget at compile time. At runtime, this is the target widget.
        FlatButtonWidget entry = (FlatButtonWidget) (Object) this;
        boolean locked = UpscalingLock.locked();
        // Set on every frame, so the header is enabled again as soon as the lock lifts.
        entry.setEnabled(!locked);
        if (locked && entry.getDimensions().containsCursor(mouseX, mouseY)) {
            // Called on every frame in which the locked header contains the cursor.
            UpscalingLock.pointedAt();
        }
    }
}
