/*
 * Checks the fast-fall watch: a player dropping a block or more in a tick counts as moving fast
 * vertically, one walking or falling slowly does not, and one never ticked is not fast.
 */
package com.lorrato.abyssalascentcore.events.stack;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.worldgen.Worldgen;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

class StackPreloadEventsTest {

    private static void tickAt(ServerPlayer player, double y) {
        player.m_6034_(0.5, y, 0.5);
        StackPreloadEvents.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    @Test
    void fastFallIsSeen() throws Exception {
        ServerPlayer player = Worldgen.player("Faller");

        assertFalse(StackPreloadEvents.isFastVertical(player));
        tickAt(player, 100);
        tickAt(player, 99.6);
        assertFalse(StackPreloadEvents.isFastVertical(player));
        tickAt(player, 97.0);
        assertTrue(StackPreloadEvents.isFastVertical(player));
        tickAt(player, 97.0);
        assertFalse(StackPreloadEvents.isFastVertical(player));
    }
}
