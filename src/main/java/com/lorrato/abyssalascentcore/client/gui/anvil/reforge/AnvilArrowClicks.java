/*
 * Client-side Forge handlers that run at highest priority on anvil screens, before the screen
 * itself handles the input. A wheel turn or press over the visible ReforgeTargetList goes to that
 * list and is cancelled. Otherwise, a press inside the arrow rectangle is cancelled only while
 * ReforgeStation reports a pairing for the stacks in the menu's first two slots. Both handlers
 * reach the list through its static methods, so they act on the list built last.
 */
package com.lorrato.abyssalascentcore.client.gui.anvil.reforge;

import com.lorrato.abyssalascentcore.pack.reforge.ReforgeStation;

import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps presses and wheel turns that belong to the reforge UI away from the vanilla anvil.
 *
 * Presses and scrolls over the target list go to the list. Presses on the anvil's arrow are
 * cancelled while the slots hold a reforge pairing.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class AnvilArrowClicks {

    /** The arrow, relative to the anvil screen's corner. */
    private static final int ARROW_LEFT = 99;
    private static final int ARROW_TOP = 45;
    /**
     * Right and bottom are exclusive, so the arrow covers x 99 to 126 and y 45 to 65.
     */
    private static final int ARROW_RIGHT = 127;
    private static final int ARROW_BOTTOM = 66;

    private AnvilArrowClicks() {}

    /** The list scrolls where the pointer is; the screen behind it does not see the wheel turn. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (!(event.getScreen() instanceof AnvilScreen)) return;
        // scrolledAt returns false when the list is hidden or not under the pointer, so the anvil
        // still gets those wheel turns.
        if (ReforgeTargetList.scrolledAt(event.getMouseX(), event.getMouseY(), event.getScrollDelta())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof AnvilScreen screen)) return;

        if (ReforgeTargetList.covers(event.getMouseX(), event.getMouseY())) {
            // The list gets the press and the anvil never sees it.
            ReforgeTargetList.clickAt(event.getMouseX(), event.getMouseY(), event.getButton());
            event.setCanceled(true);
            return;
        }

        AnvilMenu menu = screen.m_6262_();
        // With no pairing (null), the press falls through to the anvil untouched.
        if (ReforgeStation.pairing(menu.m_38853_(0).m_7993_(), menu.m_38853_(1).m_7993_()) == null) return;
        // Made relative to the screen's corner to match the arrow constants; with getGuiLeft at
        // 150 and a press at x 260, x is 110, which is inside 99 to 127.
        double x = event.getMouseX() - screen.getGuiLeft();
        double y = event.getMouseY() - screen.getGuiTop();
        if (x >= ARROW_LEFT && x < ARROW_RIGHT && y >= ARROW_TOP && y < ARROW_BOTTOM) {
            event.setCanceled(true);
        }
    }
}
