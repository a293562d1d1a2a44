// Stand-in for Minecraft's ServerLevel: a server-side level with its server, players, chunk source and ticking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final PoiManager poiManager = new PoiManager();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage(null);
    private StructureTemplateManager structureTemplates;
    private final PriorityQueue<ScheduledTick> blockTicks = new PriorityQueue<>();
    private long tickOrder;
    private BlockPos sharedSpawnPos = BlockPos.f_121853_;
    private float sharedSpawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registryAccess,
            DimensionType dimensionType, int minBuildHeight, int height, long seed, WorldOptions worldOptions) {
        super(dimension, false, registryAccess, dimensionType, minBuildHeight, height);
        this.server = server;
        this.seed = seed;
        this.structureManager = new StructureManager(this, worldOptions);
        // No generator until the host sets one; structure placement still goes by the level's seed.
        this.chunkSource = new ServerChunkCache(this, null, null,
                new net.minecraft.world.level.chunk.ChunkGeneratorStructureState(null, seed, java.util.List.of()));
    }

    /** Host set-up: the chunk source with the level's generator. */
    public void setChunkSource(ServerChunkCache chunkSource) { this.chunkSource = chunkSource; }

    /** Host set-up: the server's structure templates. */
    public void setStructureTemplates(StructureTemplateManager templates) { this.structureTemplates = templates; }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public ServerLevel m_6018_() { return this; }

    @Override
    public long m_7328_() { return seed; }

    public ServerChunkCache m_7726_() { return chunkSource; }

    public StructureManager m_215010_() { return structureManager; }

    /** A chunk not loaded has the biome the generator's biome source gives, where the generator has one. */
    @Override
    protected net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> uncachedNoiseBiome(int x, int y, int z) {
        net.minecraft.world.level.chunk.ChunkGenerator generator = chunkSource.m_8481_();
        if (generator == null || generator.m_62218_() == null) return super.uncachedNoiseBiome(x, y, z);
        net.minecraft.world.level.levelgen.RandomState random = chunkSource.m_214994_();
        return generator.m_62218_().m_203407_(x, y, z, random == null ? null : random.m_224579_());
    }

    /** A sound played in this level: what nearby players would hear, and where. */
    public record Sound(net.minecraft.sounds.SoundEvent sound, double x, double y, double z, float volume, float pitch) {}

    private final List<Sound> sounds = java.util.Collections.synchronizedList(new ArrayList<>());

    /**
     * The sound is only added to the list; Minecraft sends it as a packet to the nearby players
     * other than the one given.
     */
    @Override
    public void m_6263_(net.minecraft.world.entity.player.Player player, double x, double y, double z,
            net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(sound, x, y, z, volume, pitch));
    }

    /** A sound played from an entity, heard where the entity is. */
    @Override
    public void m_6269_(net.minecraft.world.entity.player.Player player, Entity entity,
            net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        // This sound is also only recorded, and no packet is sent.
        sounds.add(new Sound(sound, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), volume, pitch));
    }

    /** The sounds played in this level so far, oldest first. */
    public List<Sound> sounds() { return sounds; }

    /** tickNonPassenger: an entity that is not riding anything, then its passengers. */
    public void m_8647_(Entity entity) { tickWithPassengers(entity); }

    public StructureTemplateManager m_215082_() { return structureTemplates; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** The server's game rules, shared by its levels. */
    @Override
    public net.minecraft.world.level.GameRules m_46469_() { return server.m_129900_(); }

    public PoiManager m_8904_() { return poiManager; }

    @Override
    public RecipeManager m_7465_() { return server.m_129894_(); }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities()) if (id.equals(e.m_20148_())) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() { return entities(); }

    public <T extends Entity> List<? extends T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            T cast = test.m_141992_(e);
            if (cast != null && filter.test(cast)) out.add(cast);
        }
        return out;
    }

    /**
     * This stub gives true for every position, while Minecraft's answer depends on the chunk at
     * that position.
     */
    public boolean m_143340_(BlockPos pos) { return true; }

    public BlockPos m_220360_() { return sharedSpawnPos; }

    public float m_220361_() { return sharedSpawnAngle; }

    public void m_8733_(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos.m_7949_();
        this.sharedSpawnAngle = angle;
    }

    public boolean m_8624_(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        // This only reports whether the player is close enough: within 512 blocks when forced,
        // else 32. Unlike Minecraft, no particle packet is sent to the player.
        return player.m_9236_() == this && player.m_20275_(x, y, z) < (force ? 512 * 512 : 32 * 32);
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        synchronized (blockTicks) {
            blockTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay, tickOrder++));
        }
    }

    /** One game tick: time moves on, the chunk tickets do their part, due block ticks run, block entities and entities tick, then who tracks each entity is updated. */
    public void m_8793_(BooleanSupplier haveTime) {
        // Day time advances every tick here, while Minecraft advances it only while the daylight
        // cycle game rule is on.
        gameTime++;
        dayTime++;
        chunkSource.tickTickets();
        List<ScheduledTick> due = new ArrayList<>();
        synchronized (blockTicks) {
            while (!blockTicks.isEmpty() && blockTicks.peek().at() <= gameTime) due.add(blockTicks.poll());
        }
        for (ScheduledTick tick : due) {
            BlockState state = m_8055_(tick.pos());
            if (state.m_60713_(tick.block())) state.m_60734_().m_213897_(state, this, tick.pos(), m_213780_());
        }
        for (LevelChunk chunk : loadedChunks()) {
            for (BlockEntity entity : new ArrayList<>(chunk.blockEntities().values())) tickBlockEntity(entity);
        }
        for (Entity entity : entities()) {
            // Each entity's despawn check comes before its tick.
            if (!entity.m_213877_()) entity.m_6043_();
            if (!entity.m_213877_()) m_46653_(this::m_8647_, entity);
        }
        synchronized (entities) {
            entities.removeIf(Entity::m_213877_);
        }
        chunkSource.tickTracking();
    }

    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        if (entity.m_58901_()) return;
        BlockState state = entity.m_58900_();
        if (!(state.m_60734_() instanceof EntityBlock block)) return;
        @SuppressWarnings("unchecked")
        net.minecraft.world.level.block.entity.BlockEntityType<T> type =
                (net.minecraft.world.level.block.entity.BlockEntityType<T>) entity.m_58903_();
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, type);
        if (ticker != null) ticker.m_155252_(this, entity.m_58899_(), state, entity);
    }

    private record ScheduledTick(BlockPos pos, Block block, long at, long order) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick o) {
            return at != o.at ? Long.compare(at, o.at) : Long.compare(order, o.order);
        }
    }
}
