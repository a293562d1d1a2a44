// Stand-in for Minecraft's ServerChunkCache: a server level's chunk source, tickets and generator.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends net.minecraft.world.level.chunk.ChunkSource {
    public final ChunkMap f_8325_;
    final ServerLevel f_8329_;
    final Thread mainThread;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;
    private final List<Ticket<?>> tickets = new ArrayList<>();
    private NaturalSpawner.SpawnState lastSpawnState;
    private int viewDistance = 10;
    private int simulationDistance = 10;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState,
            ChunkGeneratorStructureState generatorState) {
        this.f_8329_ = level;
        this.mainThread = Thread.currentThread();
        this.generator = generator;
        this.randomState = randomState;
        this.generatorState = generatorState;
        this.f_8325_ = new ChunkMap(level);
        this.lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine(level);
    }

    public ServerLevel m_7653_() { return f_8329_; }

    public ChunkGenerator m_8481_() { return generator; }

    public RandomState m_214994_() { return randomState; }

    public ChunkGeneratorStructureState m_255415_() { return generatorState; }

    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine;

    public net.minecraft.world.level.lighting.LevelLightEngine m_7827_() { return lightEngine; }

    /** getChunkNow: a chunk already loaded, else null; nothing is loaded. */
    @Override
    public LevelChunk m_7131_(int x, int z) { return (LevelChunk) f_8329_.m_6522_(x, z, ChunkStatus.f_62326_, false); }

    @Override
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean create) { return f_8329_.m_6522_(x, z, status, create); }

    public CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> m_8431_(int x, int z, ChunkStatus status, boolean create) {
        return CompletableFuture.completedFuture(Either.left(f_8329_.m_6325_(x, z)));
    }

    public int m_8482_() { return f_8329_.loadedChunks().size(); }

    public String m_8427_() { return Integer.toString(m_8482_()); }

    public NaturalSpawner.SpawnState m_8485_() { return lastSpawnState; }

    public void setLastSpawnState(NaturalSpawner.SpawnState state) { this.lastSpawnState = state; }

    /** No tasks wait on the stand-in: chunks are made at once. */
    public boolean m_8466_() { return false; }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        synchronized (tickets) {
            tickets.add(new Ticket<>(type, pos, distance, value));
        }
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        synchronized (tickets) {
            tickets.removeIf(t -> t.type == type && t.pos.equals(pos) && t.distance == distance
                    && java.util.Objects.equals(t.value, value));
        }
    }

    /** The tickets held now. */
    public List<Ticket<?>> tickets() {
        synchronized (tickets) {
            return new ArrayList<>(tickets);
        }
    }

    public void m_8385_(ServerPlayer player) {
    }

    /** broadcast: to every other player tracking the entity, those of this level within its tracking range and the view distance. */
    public void m_8445_(Entity entity, Packet<?> packet) {
        double range = Math.min(entity.m_6095_().m_20681_(), viewDistance) * 16.0;
        for (ServerPlayer player : f_8329_.m_6907_()) {
            double dx = player.m_20185_() - entity.m_20185_(), dz = player.m_20189_() - entity.m_20189_();
            if (player != entity && player.f_8906_ != null && dx * dx + dz * dz <= range * range) player.f_8906_.m_9829_(packet);
        }
    }

    /** broadcastAndSend: to those tracking the entity, and to the entity itself when it is a player. */
    public void m_8394_(Entity entity, Packet<?> packet) {
        m_8445_(entity, packet);
        if (entity instanceof ServerPlayer player && player.f_8906_ != null) player.f_8906_.m_9829_(packet);
    }

    public void m_8354_(int distance) { this.viewDistance = distance; }

    public void m_184026_(int distance) { this.simulationDistance = distance; }

    public record Ticket<T>(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
