// Stand-in for Minecraft's SurfaceSystem: applies the surface rule to each solid block of a chunk.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class SurfaceSystem {
    private final RandomState randomState;
    private final BlockState defaultBlock;
    private final int seaLevel;
    private final PositionalRandomFactory random;

    public SurfaceSystem(RandomState randomState, BlockState defaultBlock, int seaLevel, PositionalRandomFactory random) {
        this.randomState = randomState;
        this.defaultBlock = defaultBlock;
        this.seaLevel = seaLevel;
        this.random = random;
    }

    /** Every default-block cell of the chunk is offered to the rule, which may replace it. */
    public void m_224648_(RandomState randomState, BiomeManager biomes, Registry<Biome> biomeRegistry, boolean legacyRandom,
                          WorldGenerationContext context, ChunkAccess chunk, NoiseChunk noiseChunk, SurfaceRules.RuleSource rules) {
        SurfaceRules.Context ctx = new SurfaceRules.Context(this, chunk);
        SurfaceRules.SurfaceRule rule = rules.apply(ctx);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = chunk.m_7697_().m_45604_();
        int baseZ = chunk.m_7697_().m_45605_();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = chunk.m_151558_() - 1; y >= chunk.m_141937_(); y--) {
                    pos.m_122178_(baseX + x, y, baseZ + z);
                    // This matches only the exact default state by identity, while Minecraft
                    // compares the block. It also tracks no stone depth or water level for the
                    // rule, which Minecraft does for each column.
                    if (chunk.m_8055_(pos) != defaultBlock) continue;
                    final BlockPos at = pos.m_7949_();
                    ctx.moveTo(at.m_123341_(), y, at.m_123343_(), () -> biomes.m_204214_(at));
                    BlockState state = rule.m_183550_(at.m_123341_(), y, at.m_123343_());
                    if (state != null) chunk.m_6978_(at, state, false);
                }
            }
        }
    }

    public int seaLevel() { return seaLevel; }
}
