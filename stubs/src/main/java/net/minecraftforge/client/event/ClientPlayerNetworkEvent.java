// Stand-in for Forge's ClientPlayerNetworkEvent: the client player joining, leaving or being replaced.
package net.minecraftforge.client.event;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

/**
 * Holds no network connection, and Forge's Clone subclass is absent here.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    private final MultiPlayerGameMode multiPlayerGameMode;
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(MultiPlayerGameMode gameMode, LocalPlayer player) {
        this.multiPlayerGameMode = gameMode;
        this.player = player;
    }

    public MultiPlayerGameMode getMultiPlayerGameMode() { return multiPlayerGameMode; }
    public LocalPlayer getPlayer() { return player; }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(MultiPlayerGameMode gameMode, LocalPlayer player) { super(gameMode, player); }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(MultiPlayerGameMode gameMode, LocalPlayer player) { super(gameMode, player); }
    }
}
