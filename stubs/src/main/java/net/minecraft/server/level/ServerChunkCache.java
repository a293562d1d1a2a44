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
    // Each ticket held, with the game time it was last added.
    private final java.util.Map<Ticket<?>, Long> tickets = new java.util.LinkedHashMap<>();
    // Chunks a removed ticket held, to drop at the next tick unless something else holds them.
    private final it.unimi.dsi.fastutil.longs.LongSet released = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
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

    /** addRegionTicket: holds the chunks within the distance of pos; they load by the next tick. The same ticket again renews it. */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        synchronized (tickets) {
            tickets.put(new Ticket<>(type, pos, distance, value), f_8329_.m_46467_());
        }
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        Ticket<T> ticket = new Ticket<>(type, pos, distance, value);
        synchronized (tickets) {
            if (tickets.remove(ticket) != null) released.addAll(chunksOf(ticket));
        }
    }

    /** The tickets held now. */
    public List<Ticket<?>> tickets() {
        synchronized (tickets) {
            return new ArrayList<>(tickets.keySet());
        }
    }

    /**
     * The tickets' part of a server tick: a ticket past its type's lifespan lapses, the chunks of each
     * ticket held load, and a chunk a lapsed or removed ticket held leaves when no ticket and no player
     * within the view distance holds it.
     */
    public void tickTickets() {
        long now = f_8329_.m_46467_();
        List<Ticket<?>> held;
        it.unimi.dsi.fastutil.longs.LongSet drop = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
        synchronized (tickets) {
            tickets.entrySet().removeIf(e -> {
                long lifespan = e.getKey().type.lifespan();
                boolean lapsed = lifespan > 0 && now - e.getValue() >= lifespan;
                if (lapsed) drop.addAll(chunksOf(e.getKey()));
                return lapsed;
            });
            drop.addAll(released);
            released.clear();
            held = new ArrayList<>(tickets.keySet());
        }
        for (Ticket<?> ticket : held) {
            for (long pos : chunksOf(ticket)) f_8329_.m_6325_(ChunkPos.m_45592_(pos), ChunkPos.m_45602_(pos));
        }
        for (long pos : drop) {
            ChunkPos at = new ChunkPos(pos);
            if (held.stream().anyMatch(t -> t.pos.m_45594_(at) <= t.distance)) continue;
            if (f_8329_.m_6907_().stream().anyMatch(p -> new ChunkPos(p.m_20183_()).m_45594_(at) <= viewDistance)) continue;
            if (f_8329_.unloadChunk(at.f_45578_, at.f_45579_)) f_8325_.forget(pos);
        }
    }

    private static List<Long> chunksOf(Ticket<?> ticket) {
        List<Long> out = new ArrayList<>();
        for (int dx = -ticket.distance; dx <= ticket.distance; dx++)
            for (int dz = -ticket.distance; dz <= ticket.distance; dz++)
                out.add(ChunkPos.m_45589_(ticket.pos.f_45578_ + dx, ticket.pos.f_45579_ + dz));
        return out;
    }

    public void m_8385_(ServerPlayer player) {
    }

    /** broadcast: to every other player tracking the entity, those of this level within its tracking range and the view distance (see ChunkMap.track). */
    public void m_8445_(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : trackers(entity)) {
            if (player.f_8906_ != null) player.f_8906_.m_9829_(packet);
        }
    }

    /** The players tracking the entity now (see ChunkMap.track). */
    public java.util.Set<ServerPlayer> trackers(Entity entity) { return f_8325_.track(entity, viewDistance); }

    /** The entity tracking part of a server tick: who tracks each entity of the level is brought up to date. */
    public void tickTracking() { f_8325_.tickTracking(viewDistance); }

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
