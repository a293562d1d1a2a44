// Stand-in for Minecraft's PlayerList: the online players, looked up by name or id, with view and simulation distances.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private int viewDistance;
    private int simulationDistance;
    private final java.util.Map<UUID, Integer> opLevels = new java.util.HashMap<>();

    public PlayerList(MinecraftServer server, int viewDistance, int simulationDistance) {
        this.server = server;
        this.viewDistance = viewDistance;
        this.simulationDistance = simulationDistance;
    }

    public MinecraftServer m_7873_() { return server; }

    /** placeNewPlayer: adds the player, gives it a connection and puts it in its level. */
    public void m_11261_(Connection connection, ServerPlayer player) {
        new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        ServerLevel level = player.m_284548_();
        if (level != null) level.m_7967_(player);
    }

    /** remove */
    public void m_11286_(ServerPlayer player) {
        players.remove(player);
        ServerLevel level = player.m_284548_();
        if (level != null) player.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    public int m_11309_() { return players.size(); }
    public String[] m_11291_() { return players.stream().map(p -> p.m_36316_().getName()).toArray(String[]::new); }

    public int m_11312_() { return viewDistance; }
    public int m_184213_() { return simulationDistance; }
    public void m_11217_(int distance) { this.viewDistance = distance; }
    public void m_184211_(int distance) { this.simulationDistance = distance; }

    /** op(profile) with the given level */
    public void op(GameProfile profile, int level) { opLevels.put(profile.getId(), level); }
    public boolean m_11303_(GameProfile profile) { return opLevels.containsKey(profile.getId()); }
    public int opLevel(GameProfile profile) { return opLevels.getOrDefault(profile.getId(), 0); }

    /** broadcastAll(packet) */
    public void m_11268_(Packet<?> packet) { for (ServerPlayer p : players) if (p.f_8906_ != null) p.f_8906_.m_9829_(packet); }
    /** broadcastAll(packet, dimension) */
    public void m_11270_(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer p : players) if (p.f_8906_ != null && p.m_9236_().m_46472_() == dimension) p.f_8906_.m_9829_(packet);
    }
    /** broadcastSystemMessage */
    public void m_240416_(Component message, boolean overlay) { for (ServerPlayer p : players) p.m_240418_(message, overlay); }

    /** respawn: the stand-in keeps the same player object, moved back to its respawn point (or the overworld spawn). */
    public ServerPlayer m_11236_(ServerPlayer player, boolean keepEverything) {
        ServerLevel target = player.m_8963_() == null ? null : server.m_129880_(player.m_8963_());
        if (target == null) target = server.m_129783_();
        net.minecraft.core.BlockPos at = player.m_8961_() != null ? player.m_8961_() : target.m_220360_();
        player.m_8999_(target, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        player.m_21153_(player.m_21233_());
        return player;
    }
    public ServerPlayer respawn(ServerPlayer player, boolean keepEverything) { return m_11236_(player, keepEverything); }

}
