// Stand-in for Minecraft's ServerPlayer: a server player with game mode, respawn point, stats and an optional packet listener.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private GlobalPos lastDeathLocation;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), level.m_220361_(), profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return f_8924_; }

    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    public boolean m_143403_(GameType mode) {
        // Unlike Minecraft, no ability or player list update goes to clients, and Forge's
        // PlayerChangeGameModeEvent is not posted.
        if (!f_8941_.m_143473_(mode)) return false;
        m_150110_().f_35937_ = mode == GameType.CREATIVE;
        m_150110_().f_35936_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        m_150110_().f_35934_ = m_150110_().f_35936_;
        if (!m_150110_().f_35936_) m_150110_().f_35935_ = false;
        return true;
    }

    public boolean m_9232_() { return disconnected; }
    public void m_9230_() { this.disconnected = true; }
    /** resetLastActionTime: no idle kick runs in-process, so nothing keeps the time. */
    public void m_9243_() {}
    public ServerStatsCounter m_8951_() { return stats; }

    /** openMenu: as any player's, then Forge's PlayerContainerEvent.Open for the opened menu. */
    @Override
    public java.util.OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        java.util.OptionalInt id = super.m_5893_(provider);
        if (id.isPresent()) net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Open(this, f_36096_));
        return id;
    }

    // Respawn point and last death
    public BlockPos m_8961_() { return respawnPosition; }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    /**
     * The angle and forced flag are ignored here, though Minecraft keeps both, and Forge's
     * PlayerSetSpawnEvent is not posted, so nothing can cancel the change.
     */
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            this.respawnDimension = Level.f_46428_;
            this.respawnPosition = null;
            return;
        }
        if (sendMessage && !pos.equals(respawnPosition)) m_213846_(Component.m_237115_("block.minecraft.set_spawn"));
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
    }
    public Optional<GlobalPos> m_219759_() { return Optional.ofNullable(lastDeathLocation); }

    @Override
    public void m_6667_(DamageSource source) {
        lastDeathLocation = GlobalPos.m_122643_(m_9236_().m_46472_(), m_20183_());
        super.m_6667_(source);
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        ServerLevel from = m_284548_();
        if (level != from) {
            from.removeEntity(this);
            m_284535_(level);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
        if (level != from) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
    }

    /** Forge's dimension change for a player: as any entity's, then PlayerChangedDimensionEvent. */
    @Override
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        ResourceKey<Level> from = m_9236_().m_46472_();
        Entity moved = super.changeDimension(destination, teleporter);
        if (moved != null) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, destination.m_46472_()));
        return moved;
    }

    @Override
    public void m_6021_(double x, double y, double z) { m_8999_(m_284548_(), x, y, z, m_146908_(), m_146909_()); }

    private final java.util.List<ServerLevel.Sound> heardSounds = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** playNotifySound: the sound is sent to this player alone, where they stand. */
    @Override
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        // The sound is kept in the list rather than sent as a packet over this player's connection
        // as Minecraft does.
        heardSounds.add(new ServerLevel.Sound(sound, m_20185_(), m_20186_(), m_20189_(), volume, pitch));
    }

    /** The sounds sent to this player alone so far, oldest first. */
    public java.util.List<ServerLevel.Sound> heardSounds() { return heardSounds; }
}
