/*
 * Adds a button to the skin customization screen that opens CapeScreen, and refreshes an open
 * CapeScreen once the cape list loads. The button copies the size and column of the widget
 * labelled CommonComponents.f_130655_ and sits just below the lowest widget.
 */
package com.lorrato.abyssalascentcore.client.gui.capes;

import com.lorrato.abyssalascentcore.pack.capes.CapeList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.SkinCustomizationScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class SkinScreenCapes {
    private static final int GAP = 4;
    private static final int MARGIN = 4;

    static {
        // The load callback goes through execute so the screen is touched on the client thread.
        // Only a CapeScreen that is current at that moment gets refreshed.
        CapeList.onLoaded(() -> Minecraft.m_91087_().execute(() -> {
            Screen current = Minecraft.m_91087_().f_91080_;
            if (current instanceof CapeScreen open) {
                open.refresh();
            }
        }));
    }

    private SkinScreenCapes() {
    }

    /**
     * Lowest priority, so widgets added by other handlers count when finding the bottom edge.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof SkinCustomizationScreen screen)) {
            return;
        }

        AbstractWidget doneButton = null;
        int lowest = 0;

        for (GuiEventListener listener : event.getListenersList()) {
            if (listener instanceof AbstractWidget widget) {
                lowest = Math.max(lowest, widget.m_252907_() + widget.m_93694_());
                // Only the first widget with that label is taken as the model.
                if (doneButton == null && CommonComponents.f_130655_.equals(widget.m_6035_())) {
                    doneButton = widget;
                }
            }
        }

        // Without a matching widget, the button falls back to 200 by 20, centred.
        int width = doneButton == null ? 200 : doneButton.m_5711_();
        int height = doneButton == null ? 20 : doneButton.m_93694_();
        int x = doneButton == null ? screen.f_96543_ / 2 - width / 2 : doneButton.m_252754_();
        // Places the button GAP below the lowest widget but never closer than MARGIN to the
        // bottom. For example, a lowest edge of 200 in a screen 220 tall with height 20 gives
        // min(204, 196) = 196.
        int y = Math.min(lowest + GAP, screen.f_96544_ - height - MARGIN);

        // The new CapeScreen keeps the skin screen as its parent, so closing it returns there.
        event.addListener(Button.m_253074_(Component.m_237115_("screen.abyssalascentcore.capes.button"),
                button -> Minecraft.m_91087_().m_91152_(new CapeScreen(screen)))
                .m_252987_(x, y, width, height)
                .m_253136_());
    }
}
