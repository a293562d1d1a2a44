// Stand-in for Minecraft's ChunkAccess: a chunk column of sections, heightmaps, block entities and structure starts.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess implements BiomeManager.NoiseBiomeSource, net.minecraft.world.level.BlockGetter {
    protected final ChunkPos f_187604_;
    protected final LevelHeightAccessor f_187611_;
    protected final LevelChunkSection[] f_187612_;
    protected final Map<Heightmap.Types, Heightmap> f_187608_ = new EnumMap<>(Heightmap.Types.class);
    protected final Map<BlockPos, BlockEntity> f_187610_ = new HashMap<>();
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> references = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor height) {
        this.f_187604_ = pos;
        this.f_187611_ = height;
        this.f_187612_ = new LevelChunkSection[height.m_151559_()];
        for (int i = 0; i < f_187612_.length; i++) f_187612_[i] = new LevelChunkSection();
    }

    public ChunkPos m_7697_() { return f_187604_; }

    public LevelHeightAccessor heightAccessor() { return f_187611_; }

    public int m_141937_() { return f_187611_.m_141937_(); }

    public int m_141928_() { return f_187611_.m_141928_(); }

    public LevelChunkSection[] m_7103_() { return f_187612_; }

    public LevelChunkSection m_183278_(int index) { return f_187612_[index]; }

    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (m_151562_(y)) return Blocks.f_50016_.m_49966_();
        return f_187612_[m_151564_(y)].m_62982_(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15);
    }

    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** Sets a block and returns the previous state, or null when nothing changed or out of range. */
    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        int y = pos.m_123342_();
        if (m_151562_(y)) return null;
        // Only the section is written: unlike Minecraft's level chunk, no heightmap is updated, no
        // block entity is added or removed, and neither block's place or remove hooks run.
        BlockState old = f_187612_[m_151564_(y)].m_62986_(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15, state);
        return old == state ? null : old;
    }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return f_187610_.get(pos); }

    /**
     * Stores the entity under its own position without checking the block there or marking a
     * replaced entity removed, both of which Minecraft's level chunk does.
     */
    public void m_142169_(BlockEntity entity) { f_187610_.put(entity.m_58899_(), entity); }

    /**
     * Drops the map entry only; Minecraft's level chunk also marks the removed entity as removed.
     */
    public void m_8114_(BlockPos pos) { f_187610_.remove(pos); }

    /** setUnsaved: the stand-in saves no chunks, so it keeps no unsaved flag. */
    public void m_8092_(boolean unsaved) { }

    public Map<BlockPos, BlockEntity> blockEntities() { return f_187610_; }

    // Heightmaps

    public Heightmap m_6005_(Heightmap.Types type) {
        return f_187608_.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    public boolean m_187658_(Heightmap.Types type) { return f_187608_.get(type) != null; }

    // Structures

    @Nullable
    public StructureStart m_213652_(Structure structure) { return starts.get(structure); }

    public void m_213792_(Structure structure, StructureStart start) { starts.put(structure, start); }

    public Map<Structure, StructureStart> m_6633_() { return starts; }

    public LongSet getReferencesForStructure(Structure structure) { return references.getOrDefault(structure, new LongOpenHashSet()); }

    public void m_213843_(Structure structure, long reference) {
        references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(reference);
    }

    public Map<Structure, LongSet> m_62769_() { return references; }

    // Biomes

    /** Fills every quart cell's biome from the resolver. */
    public void m_183442_(BiomeResolver resolver, Climate.Sampler sampler) {
        int baseX = f_187604_.m_45604_() >> 2;
        int baseZ = f_187604_.m_45605_() >> 2;
        for (int i = 0; i < f_187612_.length; i++) {
            int baseY = m_151568_(i) << 2;
            for (int x = 0; x < 4; x++)
                for (int y = 0; y < 4; y++)
                    for (int z = 0; z < 4; z++)
                        f_187612_[i].setBiome(x, y, z, resolver.m_203407_(baseX + x, baseY + y, baseZ + z, sampler));
        }
    }

    @Override
    public Holder<Biome> m_203495_(int quartX, int quartY, int quartZ) {
        int min = m_141937_() >> 2;
        int max = (m_151558_() >> 2) - 1;
        int qy = Math.max(min, Math.min(max, quartY));
        LevelChunkSection section = f_187612_[m_151566_(qy >> 2)];
        return section.m_204433_(quartX & 3, qy & 3, quartZ & 3);
    }
}
