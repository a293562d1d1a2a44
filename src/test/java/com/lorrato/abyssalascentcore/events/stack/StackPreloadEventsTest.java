/*
 * Checks the fast-fall watch: a player dropping a block or more in a tick counts as moving fast
 * vertically, one walking or falling slowly does not, and one never ticked is not fast.
 */
package com.lorrato.abyssalascentcore.events.stack;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

class StackPreloadEventsTest {

    private static void tickAt(ServerPlayer player, double y) {
        player.m_6034_(0.5, y, 0.5);
        StackPreloadEvents.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    @Test
    void fastFallIsSeen() throws Exception {
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("preload").toFile());
        ServerLevel level = new ServerLevel(server, Level.f_46428_, server.m_206579_(),
                new DimensionType(false, true, false, 0, 256, 256, 0f), 0, 256, 1L, new WorldOptions(1L, false));
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Faller"));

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
