/*
 * Places one of three built-in coral-shape features, chosen with equal odds, at the origin. If
 * that succeeds, it rewrites coral blocks in an 11x11 area from one below the origin to HEIGHT
 * above. Each coral-tagged block is renamed by colour and by an optional dead_ prefix in the same
 * namespace, and the shared block properties are carried over. If the shape fails, nothing is
 * rewritten and the feature reports failure.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

public final class DeadCoralReefFeature extends Feature<DeadCoralReefFeature.Config> {

    /**
     * Horizontal half-width of the rewrite area, giving 11 columns along each axis.
     */
    private static final int REACH = 5;
    private static final int HEIGHT = 10;

    public DeadCoralReefFeature(Codec<Config> codec) {
        super(codec);
    }

    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        RandomSource random = context.m_225041_();

        // The shape draws from the same random source, so its outcome continues the same sequence
        // that later picks colours.
        Feature<NoneFeatureConfiguration> shape = switch (random.m_188503_(3)) {
            case 0 -> Feature.f_65737_;
            case 1 -> Feature.f_65739_;
            default -> Feature.f_65738_;
        };
        if (!shape.m_142674_(new FeaturePlaceContext<>(context.m_190935_(), level, context.m_159775_(),
                random, origin, NoneFeatureConfiguration.f_67816_))) {
            return false;
        }

        Config config = context.m_159778_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -REACH; x <= REACH; x++) {
            for (int z = -REACH; z <= REACH; z++) {
                // from one below the origin up to HEIGHT
                for (int y = -1; y <= HEIGHT; y++) {
                    pos.m_122154_(origin, x, y, z);
                    // Positions the level will not allow writing to are skipped.
                    if (!level.m_180807_(pos)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(pos);
                    // Only blocks carrying one of these three block tags are candidates for
                    // rewriting.
                    if (!state.m_204336_(BlockTags.f_13051_)
                            && !state.m_204336_(BlockTags.f_13064_)
                            && !state.m_204336_(BlockTags.f_13052_)) {
                        continue;
                    }
                    BlockState changed = change(state, config, random);
                    // Unchanged or unmappable blocks are not written. Flag 2 sends the change to
                    // clients without neighbour updates.
                    if (changed != null && changed != state) {
                        level.m_7731_(pos, changed, 2);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Splits the id path at the first "_coral". For example, brain_coral_wall_fan gives colour
     * brain and rest _coral_wall_fan. With colours [tube] and dead set, the result is
     * dead_tube_coral_wall_fan. Blocks already starting with dead_ return null, so dead corals are
     * never revived or recoloured.
     */
    private static BlockState change(BlockState living, Config config, RandomSource random) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(living.m_60734_());
        if (id == null || id.m_135815_().startsWith("dead_")) {
            return null;
        }
        String path = id.m_135815_();
        int coral = path.indexOf("_coral");
        if (coral < 0) {
            return null;
        }
        String colour = path.substring(0, coral);
        String rest = path.substring(coral);
        // A colour already in the list is kept; otherwise one is drawn at random. An empty list
        // keeps every original colour.
        if (!config.colours().isEmpty() && !config.colours().contains(colour)) {
            colour = config.colours().get(random.m_188503_(config.colours().size()));
        }
        String wanted = (config.dead() ? "dead_" : "") + colour + rest;
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id.m_135827_(), wanted));
        // A name with no registered block gives null or air, and both are treated as no change.
        if (block == null || block == Blocks.f_50016_) {
            return null;
        }
        BlockState state = block.m_49966_();
        // Properties the target also has, such as orientation, keep the source's values.
        // Properties it lacks are dropped.
        for (Property<?> property : living.m_61147_()) {
            state = copy(living, state, property);
        }
        return state;
    }

    /**
     * The generic helper ties the value type to the property so the set call type-checks.
     */
    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
        return to.m_61138_(property) ? to.m_61124_(property, from.m_61143_(property)) : to;
    }

    /**
     * colours defaults to an empty list and dead to false.
     */
    public record Config(List<String> colours, boolean dead) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.listOf().optionalFieldOf("colours", List.of()).forGetter(Config::colours),
                Codec.BOOL.optionalFieldOf("dead", false).forGetter(Config::dead)
        ).apply(instance, Config::new));
    }
}
