/*
 * Forwards right-click and block-break events to QuarryInventoryHooks only when the alexscaves mod
 * is loaded; otherwise both handlers do nothing. The mod check is done once and cached in two
 * static fields.
 */
package com.lorrato.abyssalascentcore.compat.quarry.inventory;

import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/** Forwards quarry interactions to {@link QuarryInventoryHooks} when Alex's Caves is loaded. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class QuarryInventoryEvents {

    private QuarryInventoryEvents() {
    }

    private static boolean present;
    private static boolean checked;

    private static boolean present() {
        // checked guards present, so ModList is queried on the first event only and later events
        // reuse the stored answer.
        if (!checked) {
            present = ModList.get().isLoaded("alexscaves");
            checked = true;
        }
        return present;
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        if (present()) QuarryInventoryHooks.onUse(event);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (present()) QuarryInventoryHooks.onBreak(event);
    }
}
