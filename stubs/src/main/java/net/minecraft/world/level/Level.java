// Stand-in for Minecraft's Level: one dimension's blocks (kept in chunks made on demand), block entities, entities and time.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DimensionType dimensionType;
    private final int minBuildHeight;
    private final int height;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    // Chunks that left the loaded ones, kept to load again as the game keeps them on disk (or its server sends them again).
    private final Long2ObjectMap<LevelChunk> unloaded = new Long2ObjectOpenHashMap<>();
    // The biome a level with no generator gives its new chunks, as a void world's generator would.
    private Holder<Biome> emptyBiome;
    protected final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private Difficulty difficulty = Difficulty.NORMAL;
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registryAccess,
            DimensionType dimensionType, int minBuildHeight, int height) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.registryAccess = registryAccess;
        this.dimensionType = dimensionType;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    @Override
    public DimensionType m_6042_() { return dimensionType; }

    @Override
    public RegistryAccess m_9598_() { return registryAccess; }

    @Override
    public boolean m_5776_() { return f_46443_; }

    @Override
    public int m_141937_() { return minBuildHeight; }

    @Override
    public int m_141928_() { return height; }

    @Override
    public int m_5736_() { return 63; }

    public long m_46467_() { return gameTime; }

    public long m_46468_() { return dayTime; }

    @Override
    public long m_8044_() { return dayTime; }

    /** Day while the sun is up: the first half of each 24000-tick day, give or take dusk. */
    public boolean m_46461_() {
        long t = Math.floorMod(dayTime, 24000L);
        return t < 12300L || t > 23850L;
    }

    public boolean m_46462_() { return !m_46461_(); }

    public GameRules m_46469_() { return gameRules; }

    @Override
    public Difficulty m_46791_() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    @Override
    public RandomSource m_213780_() { return f_46441_; }

    public abstract RecipeManager m_7465_();

    public abstract net.minecraft.world.level.chunk.ChunkSource m_7726_();

    private net.minecraft.world.damagesource.DamageSources damageSources;

    public net.minecraft.world.damagesource.DamageSources m_269111_() {
        if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources(m_9598_());
        return damageSources;
    }

    @Override
    public MinecraftServer m_7654_() { return null; }

    // Chunks and blocks

    /** The chunk at these chunk coordinates, made empty (all air) the first time it is asked for; entering the loaded chunks posts ChunkEvent.Load. */
    public LevelChunk m_6325_(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        LevelChunk chunk;
        boolean made;
        synchronized (chunks) {
            chunk = chunks.get(key);
            if (chunk != null) return chunk;
            chunk = unloaded.remove(key);
            made = chunk == null;
            if (made) {
                chunk = new LevelChunk(this, new ChunkPos(x, z));
                if (emptyBiome != null) chunk.m_183442_((qx, qy, qz, sampler) -> emptyBiome, null);
            }
            chunks.put(key, chunk);
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, made));
        return chunk;
    }

    /** A loaded chunk leaves the loaded chunks (kept to load again) and ChunkEvent.Unload is posted; false when it was not loaded. */
    public boolean unloadChunk(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        LevelChunk chunk;
        synchronized (chunks) {
            chunk = chunks.remove(key);
            if (chunk == null) return false;
            unloaded.put(key, chunk);
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, this));
        return true;
    }

    /** Every loaded chunk leaves, as when the level closes. */
    public void unloadChunks() {
        for (LevelChunk chunk : loadedChunks()) unloadChunk(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
    }

    public void setEmptyBiome(Holder<Biome> biome) { this.emptyBiome = biome; }

    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** The chunk, made when create is set; without it, only a chunk already loaded, else null. */
    @Override
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) {
        if (create) return m_6325_(x, z);
        synchronized (chunks) {
            return chunks.get(ChunkPos.m_45589_(x, z));
        }
    }

    /** Every chunk of the stand-in level counts as loaded. */
    @Override
    public boolean m_7232_(int x, int z) { return true; }

    /** The chunks made so far. */
    public List<LevelChunk> loadedChunks() {
        synchronized (chunks) {
            return new ArrayList<>(chunks.values());
        }
    }

    private LevelChunk existing(BlockPos pos) {
        return existing(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** The chunk to read blocks from: a loaded one, one that left loads again (as reading does in the game), else null (all air). */
    private LevelChunk existing(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        synchronized (chunks) {
            LevelChunk chunk = chunks.get(key);
            if (chunk != null || !unloaded.containsKey(key)) return chunk;
        }
        return m_6325_(x, z);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) return Blocks.f_50626_.m_49966_();
        LevelChunk chunk = existing(pos);
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /**
     * Sets the state; a block entity is made for an entity block and dropped for anything else.
     * With flag 1 the neighbours' shapes are updated (their updateShape is asked), after Forge's NeighborNotifyEvent on a server level.
     */
    @Override
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (m_151570_(pos)) return false;
        BlockPos at = pos.m_7949_();
        LevelChunk chunk = m_46745_(at);
        BlockState old = chunk.m_6978_(at, state, false);
        if (old == null) return false;
        if (old.m_60734_() != state.m_60734_() || !(state.m_60734_() instanceof EntityBlock)) {
            BlockEntity gone = chunk.m_7702_(at);
            if (gone != null) {
                gone.m_7651_();
                chunk.m_8114_(at);
            }
        }
        if (state.m_60734_() instanceof EntityBlock block) {
            BlockEntity have = chunk.m_7702_(at);
            if (have == null) {
                BlockEntity made = block.m_142194_(at, state);
                if (made != null) m_151523_(made);
            } else {
                have.m_155250_(state);
            }
        }
        // With flag 1 a server level first posts Forge's NeighborNotifyEvent (all six sides); cancelled, no neighbour is updated.
        boolean notify = (flags & 1) != 0 && (f_46443_ || !MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.NeighborNotifyEvent(
                this, at, state, java.util.EnumSet.allOf(net.minecraft.core.Direction.class), false)));
        if (notify && recursionLeft > 0) {
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                BlockPos near = at.m_121945_(d);
                BlockState there = m_8055_(near);
                if (there.m_60795_()) continue;
                BlockState updated = there.m_60734_().m_7417_(there, d.m_122424_(), state, this, near, at);
                if (updated != there) m_6933_(near, updated, flags & ~1, recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (moving ? 64 : 0));
    }

    @Override
    public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && this instanceof net.minecraft.server.level.ServerLevel server) {
            for (net.minecraft.world.item.ItemStack stack : Block.m_49869_(state, server, pos, m_7702_(pos))) {
                Block.m_49840_(this, pos, stack);
            }
        }
        return m_6933_(pos, m_6425_(pos).m_76188_(), 3, recursionLeft);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = existing(pos);
        BlockEntity entity = chunk == null ? null : chunk.m_7702_(pos);
        return entity == null || entity.m_58901_() ? null : entity;
    }

    public void m_151523_(BlockEntity entity) {
        BlockPos pos = entity.m_58899_();
        entity.m_142339_(this);
        entity.m_6339_();
        m_46745_(pos).m_142169_(entity);
        entity.onLoad();
    }

    /** A block entity changed: the stand-in keeps everything in memory, so nothing more is needed. */
    public void m_151543_(BlockPos pos) {
    }

    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = existing(x >> 4, z >> 4);
        return chunk == null ? m_141937_() : chunk.m_6005_(type).m_64242_(x, z);
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        return m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }

    /** The biome stored in a loaded chunk; for a chunk not loaded, the level's own answer, loading nothing. */
    @Override
    public Holder<Biome> m_203495_(int x, int y, int z) {
        ChunkAccess chunk = m_6522_(x >> 2, z >> 2, ChunkStatus.f_62326_, false);
        return chunk != null ? chunk.m_203495_(x, y, z) : uncachedNoiseBiome(x, y, z);
    }

    /** The biome a chunk not loaded has: that of the level's new chunks. */
    protected Holder<Biome> uncachedNoiseBiome(int x, int y, int z) { return emptyBiome; }

    // Entities

    @Override
    public boolean m_7967_(Entity entity) {
        synchronized (entities) {
            if (entities.contains(entity)) return false;
        }
        // Forge on a server level: EntityJoinLevelEvent first (canceled keeps the entity out), then the entity hears it was added.
        if (!f_46443_ && MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        synchronized (entities) {
            entities.add(entity);
        }
        if (!f_46443_) entity.onAddedToWorld();
        return true;
    }

    public void removeEntity(Entity entity) {
        synchronized (entities) {
            if (!entities.remove(entity)) return;
        }
        // Forge: an entity leaving a server level hears it, and EntityLeaveLevelEvent is posted.
        if (!f_46443_ && entity.isAddedToWorld()) {
            entity.onRemovedFromWorld();
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** The live entities, oldest first. */
    public List<Entity> entities() {
        List<Entity> live = new ArrayList<>();
        synchronized (entities) {
            for (Entity e : entities) if (!e.m_213877_()) live.add(e);
        }
        return live;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities()) if (e.m_19879_() == id) return e;
        return null;
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            T cast = test.m_141992_(e);
            if (cast != null && e.m_20191_().m_82381_(box) && filter.test(cast)) out.add(cast);
        }
        return out;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public void m_46653_(Consumer<Entity> tick, Entity entity) {
        tick.accept(entity);
    }

    /** Ticks an entity that is not riding anything, then its passengers (their ride tick), as the game's server and client levels do. */
    public void tickWithPassengers(Entity entity) {
        if (entity.m_213877_() || entity.m_20159_()) return;
        entity.m_8119_();
        tickPassengers(entity);
    }

    private static void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.m_20197_()) {
            if (passenger.m_213877_() || passenger.m_20202_() != vehicle) continue;
            passenger.m_8119_();
            tickPassengers(passenger);
        }
    }

    // Ticks, sounds, particles and events: nothing is heard or drawn on the stand-in; a server level keeps the sounds played.

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
    }

    @Override
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
    }

    /** A sound at the middle of a block, played as m_6263_ plays one. */
    @Override
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6269_(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void m_5898_(Player player, int type, BlockPos pos, int data) {
    }

    @Override
    public void m_214171_(GameEvent event, Vec3 pos, GameEvent.Context context) {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
