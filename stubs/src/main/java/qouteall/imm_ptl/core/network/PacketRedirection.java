// Stand-in for Immersive Portals' PacketRedirection: sends a player a packet meant for another dimension's client level.
package qouteall.imm_ptl.core.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PacketRedirection {
    /** One packet sent to a player for a dimension. */
    public record Redirected(ResourceKey<Level> dimension, Packet<?> packet) {}

    private static final Map<ServerPlayer, List<Redirected>> SENT = new WeakHashMap<>();

    private PacketRedirection() {}

    public static synchronized void sendRedirectedMessage(ServerPlayer player, ResourceKey<Level> dimension, Packet<?> packet) {
        SENT.computeIfAbsent(player, p -> new ArrayList<>()).add(new Redirected(dimension, packet));
    }

    /** The packets sent to the player so far, oldest first. */
    public static synchronized List<Redirected> sentTo(ServerPlayer player) {
        return List.copyOf(SENT.getOrDefault(player, List.of()));
    }
}
