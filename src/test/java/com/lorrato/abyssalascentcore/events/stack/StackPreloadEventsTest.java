/*
 * Checks the fast-fall watch on the server's player ticks: a player dropping a block or more in a
 * tick counts as moving fast vertically, one walking or falling slowly does not, and one never
 * ticked is not fast.
 */
package com.lorrato.abyssalascentcore.events.stack;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class StackPreloadEventsTest {

    private final TestServer host = TestServer.get();

    private void tickAt(double y) {
        host.player.m_6034_(0.5, y, 0.5);
        host.tick();
    }

    @Test
    void fastFallIsSeen() {
        ServerPlayer player = host.player;

        assertFalse(StackPreloadEvents.isFastVertical(player));
        tickAt(100);
        tickAt(99.6);
        assertFalse(StackPreloadEvents.isFastVertical(player));
        tickAt(97.0);
        assertTrue(StackPreloadEvents.isFastVertical(player));
        tickAt(97.0);
        assertFalse(StackPreloadEvents.isFastVertical(player));
    }
}
