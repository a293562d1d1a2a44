/*
 * Cancels Gui.setOverlayMessage at its start when the message is a translatable component whose
 * key equals SUBMARINE_MOUNT_MESSAGE, so that message is never shown; every other message reaches
 * the vanilla code.
 */
package com.lorrato.abyssalascentcore.mixins.feature.submarine;

import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops the submarine's mount message before it reaches the overlay.
 * Any other overlay message is untouched.
 */
@Mixin(Gui.class)
public abstract class MixinGuiSubmarineMountMessage
{
    private static final String SUBMARINE_MOUNT_MESSAGE = "entity.alexscaves.submarine.mount_message";

    @Inject(method = "setOverlayMessage", at = @At("HEAD"), cancellable = true)
    private void aacore$noSubmarineMountMessage(Component message, boolean animate, CallbackInfo ci)
    {
        // Matching uses only the translation key of m_214077_(); a literal text component with the
        // same words is not a TranslatableContents and passes through.
        if (message.m_214077_() instanceof TranslatableContents contents
                && SUBMARINE_MOUNT_MESSAGE.equals(contents.m_237508_()))
        {
            ci.cancel();
        }
    }
}
