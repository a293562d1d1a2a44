// Stand-in for Minecraft's coral features: a small coral growth of one random colour, with corals on top and fans on its sides.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

public class CoralFeature extends Feature<NoneFeatureConfiguration> {
    private static final String[] COLOURS = {"tube", "brain", "bubble", "fire", "horn"};
    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public enum Shape { TREE, MUSHROOM, CLAW }

    private final Shape shape;

    public CoralFeature(Shape shape) {
        super(NoneFeatureConfiguration.f_67815_);
        this.shape = shape;
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        RandomSource random = context.m_225041_();
        // The colour comes from five fixed names and a missing block ends placement with false,
        // where Minecraft picks a random block from the coral block tag.
        String colour = COLOURS[random.m_188503_(COLOURS.length)];
        Block block = block(colour + "_coral_block");
        if (block == null) return false;
        BlockState coral = block.m_49966_();
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        int placed = 0;
        switch (shape) {
            case TREE -> {
                int height = 1 + random.m_188503_(3);
                for (int y = 0; y < height; y++) placed += place(level, random, origin.m_6630_(y), coral, colour);
                BlockPos top = origin.m_6630_(height);
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    if (random.m_188499_()) placed += place(level, random, top.m_7918_(d[0], 0, d[1]), coral, colour);
                }
            }
            case MUSHROOM -> {
                int r = 1 + random.m_188503_(2);
                for (int x = -r; x <= r; x++)
                    for (int z = -r; z <= r; z++)
                        for (int y = 0; y <= r; y++) placed += place(level, random, origin.m_7918_(x, y, z), coral, colour);
            }
            case CLAW -> {
                placed += place(level, random, origin, coral, colour);
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    if (!random.m_188499_()) continue;
                    int length = 1 + random.m_188503_(3);
                    for (int i = 1; i <= length; i++) placed += place(level, random, origin.m_7918_(d[0] * i, i / 2, d[1] * i), coral, colour);
                }
            }
        }
        return placed > 0;
    }

    /** A coral block where there is room; now and then a coral or fan on top of it and fans on its open sides. */
    private int place(WorldGenLevel level, RandomSource random, BlockPos pos, BlockState coral, String colour) {
        // Air counts as room here and the block above is not looked at, where Minecraft places a
        // coral block only into water or an existing coral with water above it.
        if (!open(level, pos)) return 0;
        level.m_7731_(pos, coral, 2);
        Block top = block(colour + (random.m_188499_() ? "_coral" : "_coral_fan"));
        if (random.m_188503_(4) == 0 && top != null && open(level, pos.m_7494_())) level.m_7731_(pos.m_7494_(), top.m_49966_(), 2);
        Block fan = block(colour + "_coral_wall_fan");
        for (Direction side : SIDES) {
            BlockPos next = pos.m_121945_(side);
            if (random.m_188503_(5) == 0 && fan != null && open(level, next)) {
                level.m_7731_(next, fan.m_49966_().m_61124_(BlockStateProperties.f_61374_, side), 2);
            }
        }
        return 1;
    }

    /** Coral grows into water or air, and over the corals and fans it grew before. */
    private static boolean open(WorldGenLevel level, BlockPos pos) {
        BlockState there = level.m_8055_(pos);
        return there.m_60795_() || there.m_60713_(Blocks.f_49990_)
                || there.m_204336_(BlockTags.f_13064_) || there.m_204336_(BlockTags.f_13052_);
    }

    private static Block block(String name) {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(name));
        return block == null || block == Blocks.f_50016_ ? null : block;
    }
}
