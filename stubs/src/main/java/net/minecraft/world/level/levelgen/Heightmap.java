// Stand-in for Minecraft's Heightmap: the highest block of each chunk column that a type counts.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private final Predicate<BlockState> f_64233_;
    private final ChunkAccess f_64234_;
    private final Types type;

    public Heightmap(ChunkAccess chunk, Types type) {
        this.f_64234_ = chunk;
        this.type = type;
        this.f_64233_ = type.m_64299_();
    }

    /** One above the highest counted block in the column, or the chunk's bottom. */
    public int m_64242_(int x, int z) {
        // Nothing is stored here, so each call rescans the column from the top, whereas Minecraft
        // reads packed heights kept up to date on block changes; a column topped by stone at y 64
        // gives 65.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = f_64234_.m_7697_().m_45604_() + (x & 15);
        int baseZ = f_64234_.m_7697_().m_45605_() + (z & 15);
        for (int y = f_64234_.m_151558_() - 1; y >= f_64234_.m_141937_(); y--) {
            if (f_64233_.test(f_64234_.m_8055_(pos.m_122178_(baseX, y, baseZ)))) return y + 1;
        }
        return f_64234_.m_141937_();
    }

    public static void m_64256_(ChunkAccess chunk, Set<Types> types) {
        for (Types t : types) chunk.m_6005_(t);
    }

    public enum Types {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG", s -> !s.m_60795_()),
        WORLD_SURFACE("WORLD_SURFACE", s -> !s.m_60795_()),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", s -> s.m_280555_()),
        OCEAN_FLOOR("OCEAN_FLOOR", s -> s.m_280555_()),
        MOTION_BLOCKING("MOTION_BLOCKING", s -> s.m_280555_() || !s.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES",
                s -> (s.m_280555_() || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_));

        public static final com.mojang.serialization.Codec<Types> f_64274_ =
                com.mojang.serialization.Codec.STRING.xmap(Types::valueOf, Types::m_64294_);

        private final String serializationKey;
        private final Predicate<BlockState> isOpaque;

        Types(String key, Predicate<BlockState> isOpaque) {
            this.serializationKey = key;
            this.isOpaque = isOpaque;
        }

        public String m_64294_() { return serializationKey; }

        public Predicate<BlockState> m_64299_() { return isOpaque; }
    }
}
