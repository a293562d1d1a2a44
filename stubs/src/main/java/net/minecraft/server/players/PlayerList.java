// Stand-in for Minecraft's PlayerList: the online players (their joining and leaving), looked up by name or id, with view and simulation distances.
package net.minecraft.server.players;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private int viewDistance;
    private int simulationDistance;

    public PlayerList(MinecraftServer server, int viewDistance, int simulationDistance) {
        this.server = server;
        this.viewDistance = viewDistance;
        this.simulationDistance = simulationDistance;
    }

    /** placeNewPlayer: remembers the profile in the server's profile cache, loads the player's save, adds the player, gives it a connection, sends it the server's data (OnDatapackSyncEvent) and puts it in its level; then Forge's PlayerLoggedInEvent. */
    public void m_11261_(Connection connection, ServerPlayer player) {
        server.profileCache().add(player.m_36316_());
        // Of a save in the world (playerdata/<uuid>.dat) the stand-in player keeps Forge's persisted data.
        File saved = saveOf(player);
        if (saved.isFile()) {
            try {
                player.getPersistentData().m_128391_(NbtIo.m_128937_(saved).m_128469_("ForgeData"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        // The server's data is sent to the joining player (Forge's OnDatapackSyncEvent for them).
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        ServerLevel level = player.m_284548_();
        if (level != null) level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** reloadResources: after /reload the data is sent to every player (Forge's OnDatapackSyncEvent for none in particular). */
    public void reloadResources() { MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, null)); }

    /** remove: Forge's PlayerLoggedOutEvent, the player's save (their Forge data) written, then the player leaves its level and the list. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        CompoundTag save = new CompoundTag();
        save.m_128365_("ForgeData", player.getPersistentData());
        try {
            Files.createDirectories(saveOf(player).toPath().getParent());
            NbtIo.m_128944_(save, saveOf(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    private File saveOf(ServerPlayer player) {
        return server.m_129843_(LevelResource.f_78176_).resolve(player.m_20148_() + ".dat").toFile();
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

    public int m_11312_() { return viewDistance; }
    public int m_184213_() { return simulationDistance; }
    public void m_11217_(int distance) { this.viewDistance = distance; }

    /** respawn: the stand-in keeps the same player object, moved back to its respawn point (or the overworld spawn); then Forge's PlayerRespawnEvent (keepEverything: back from the conquered End). */
    public ServerPlayer m_11236_(ServerPlayer player, boolean keepEverything) {
        ServerLevel target = player.m_8963_() == null ? null : server.m_129880_(player.m_8963_());
        if (target == null) target = server.m_129783_();
        net.minecraft.core.BlockPos at = player.m_8961_() != null ? player.m_8961_() : target.m_220360_();
        player.m_8999_(target, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        player.m_21153_(player.m_21233_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }
}
