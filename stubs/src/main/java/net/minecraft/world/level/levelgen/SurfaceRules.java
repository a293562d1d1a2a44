// Stand-in for Minecraft's SurfaceRules: conditions and rules that choose surface blocks per position.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class SurfaceRules {
    private SurfaceRules() {}

    public static RuleSource m_189390_(BlockState state) { return new StateRule(state); }

    public static RuleSource m_189394_(ConditionSource condition, RuleSource then) { return new TestRuleSource(condition, then); }

    @SafeVarargs
    public static ConditionSource m_189416_(ResourceKey<Biome>... biomes) { return new BiomeConditionSource(Set.of(biomes)); }

    /** What a rule looks at: the chunk and the block being decided. */
    public static final class Context {
        final ChunkAccess chunk;
        final SurfaceSystem system;
        int blockX;
        int blockY;
        int blockZ;
        Supplier<Holder<Biome>> biome = () -> null;

        public Context(SurfaceSystem system, ChunkAccess chunk) {
            this.system = system;
            this.chunk = chunk;
        }

        public void moveTo(int x, int y, int z, Supplier<Holder<Biome>> biome) {
            this.blockX = x;
            this.blockY = y;
            this.blockZ = z;
            this.biome = biome;
        }

        public ChunkAccess chunk() { return chunk; }
    }

    public interface Condition {
        boolean m_183475_();
    }

    public interface ConditionSource extends Function<Context, Condition> {}

    public interface SurfaceRule {
        @Nullable
        BlockState m_183550_(int x, int y, int z);
    }

    public interface RuleSource extends Function<Context, SurfaceRule> {
        /**
         * The codec writes nothing and reads back this same rule, where Minecraft writes each
         * rule's kind and fields.
         */
        default KeyDispatchDataCodec<? extends RuleSource> m_213800_() {
            return KeyDispatchDataCodec.m_216236_(Codec.unit(this));
        }
    }

    public record StateRule(BlockState f_189717_) implements SurfaceRule, RuleSource {
        @Override public BlockState m_183550_(int x, int y, int z) { return f_189717_; }
        @Override public SurfaceRule apply(Context context) { return this; }
    }

    public record TestRule(Condition f_189793_, SurfaceRule f_189794_) implements SurfaceRule {
        @Override public BlockState m_183550_(int x, int y, int z) { return f_189793_.m_183475_() ? f_189794_.m_183550_(x, y, z) : null; }
    }

    public record SequenceRule(List<SurfaceRule> f_189685_) implements SurfaceRule {
        @Override public BlockState m_183550_(int x, int y, int z) {
            for (SurfaceRule rule : f_189685_) {
                BlockState state = rule.m_183550_(x, y, z);
                if (state != null) return state;
            }
            return null;
        }
    }

    public record TestRuleSource(ConditionSource f_189801_, RuleSource f_189802_) implements RuleSource {
        @Override public SurfaceRule apply(Context context) { return new TestRule(f_189801_.apply(context), f_189802_.apply(context)); }
    }

    public record BiomeConditionSource(Set<ResourceKey<Biome>> biomes) implements ConditionSource {
        @Override public Condition apply(Context context) {
            return () -> {
                Holder<Biome> biome = context.biome.get();
                return biome != null && biome.m_203543_().map(biomes::contains).orElse(false);
            };
        }
    }
}
