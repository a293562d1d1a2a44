// Stand-in for Minecraft's coral features: a small coral growth of one random colour.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

public class CoralFeature extends Feature<NoneFeatureConfiguration> {
    private static final String[] COLOURS = {"tube", "brain", "bubble", "fire", "horn"};

    public enum Shape { TREE, MUSHROOM, CLAW }

    private final Shape shape;

    public CoralFeature(Shape shape) {
        super(NoneFeatureConfiguration.f_67815_);
        this.shape = shape;
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        RandomSource random = context.m_225041_();
        Block block = ForgeRegistries.BLOCKS.getValue(
                new ResourceLocation(COLOURS[random.m_188503_(COLOURS.length)] + "_coral_block"));
        if (block == null || block == Blocks.f_50016_) return false;
        BlockState coral = block.m_49966_();
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        int placed = 0;
        switch (shape) {
            case TREE -> {
                int height = 1 + random.m_188503_(3);
                for (int y = 0; y < height; y++) placed += place(level, origin.m_6630_(y), coral);
                BlockPos top = origin.m_6630_(height);
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    if (random.m_188499_()) placed += place(level, top.m_7918_(d[0], 0, d[1]), coral);
                }
            }
            case MUSHROOM -> {
                int r = 1 + random.m_188503_(2);
                for (int x = -r; x <= r; x++)
                    for (int z = -r; z <= r; z++)
                        for (int y = 0; y <= r; y++) placed += place(level, origin.m_7918_(x, y, z), coral);
            }
            case CLAW -> {
                placed += place(level, origin, coral);
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    if (!random.m_188499_()) continue;
                    int length = 1 + random.m_188503_(3);
                    for (int i = 1; i <= length; i++) placed += place(level, origin.m_7918_(d[0] * i, i / 2, d[1] * i), coral);
                }
            }
        }
        return placed > 0;
    }

    /** Coral only grows into water or air. */
    private int place(WorldGenLevel level, BlockPos pos, BlockState coral) {
        BlockState there = level.m_8055_(pos);
        if (!there.m_60795_() && !there.m_60713_(Blocks.f_49990_)) return 0;
        level.m_7731_(pos, coral, 2);
        return 1;
    }
}
