/*
 * Handles the two quarry interactions forwarded by QuarryInventoryEvents. onUse claims a
 * main-hand, non-sneaking right-click on a quarry block whose block entity implements
 * QuarryInventoryHolder, cancels the event, and for a server player opens a chest menu over that
 * holder's QuarryInventory. onBreak returns early when m_5776_ reports true; otherwise it spills
 * the holder's inventory at the broken position and then notifies QuarrySmashers. Both handlers
 * look up the block entity at the event position themselves.
 */
package com.lorrato.abyssalascentcore.compat.quarry.inventory;

import com.lorrato.abyssalascentcore.compat.quarry.QuarryBlocks;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarrySmashers;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Quarry storage integration.
 *
 * <p>Right-clicking a quarry opens a chest menu over the quarry's own
 * inventory (eight rows for a registered steel quarry, the stock chest
 * otherwise). Breaking a quarry spills the inventory and tells
 * {@link QuarrySmashers} that the quarry is gone.
 */
final class QuarryInventoryHooks {

    private QuarryInventoryHooks() {
    }

    static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // Off-hand events are ignored, so a single click opens the menu at most once.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (event.getEntity().m_6144_()) return; // sneaking: place block / others

        BlockState state = event.getLevel().m_8055_(event.getPos());
        if (!QuarryBlocks.isQuarry(state)) return;
        BlockEntity be = event.getLevel().m_7702_(event.getPos());
        if (!(be instanceof QuarryInventoryHolder holder)) return;

        // Cancelling on both client and server stops the block's own use handling; only a
        // ServerPlayer gets the menu.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().f_46443_));
        if (event.getEntity() instanceof ServerPlayer player) {
            QuarryInventory inv = holder.aacore$inventory();
            // A 72-slot inventory gets the eight-row steel menu and title only when
            // SteelQuarry.registered() is true; with 72 slots but registered false it falls back
            // to m_39237_ and the magnetic quarry title.
            boolean steel = inv.m_6643_() == QuarryInventory.STEEL_SIZE && SteelQuarry.registered();
            player.m_5893_(new SimpleMenuProvider(
                    (id, inventory, p) -> steel
                            ? new ChestMenu(SteelQuarry.MENU.get(), id, inventory, inv, 8)
                            : ChestMenu.m_39237_(id, inventory, inv),
                    Component.m_237115_(steel
                            ? "container.abyssal_ascent.steel_quarry"
                            : "container.abyssal_ascent.magnetic_quarry")));
        }
    }

    static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!QuarryBlocks.isQuarry(event.getState())) return;

        BlockEntity be = event.getLevel().m_7702_(event.getPos());
        if (be instanceof QuarryInventoryHolder holder && event.getLevel() instanceof Level level) {
            // The Level check skips spilling for event levels that are not Level instances;
            // spilling always comes before the QuarrySmashers call.
            Containers.m_19002_(level, event.getPos(), holder.aacore$inventory());
        }

        if (event.getLevel() instanceof ServerLevel level) {
            QuarrySmashers.quarryBroken(level, event.getPos());
        }
    }
}
