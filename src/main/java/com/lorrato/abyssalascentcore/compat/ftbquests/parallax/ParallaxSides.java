/*
 * Builds the fixed-width strips placed beside a backdrop layer, LEFT and RIGHT columns wide. auto
 * reads the layer's outer edge column, maps each cell through cell using the commonest solid block
 * near that edge, and repeats the result across the strip. fit takes a hand-made strip of the
 * right height and pads or cuts its outer side to the strip width, padding with auto run on the
 * strip itself. Both return new slices built with ParallaxSlice.of, using the same x-fastest cell
 * layout.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

/**
 * The side strips of a backdrop layer: hand-made ones fitted to the side width,
 * or ones made by repeating the layer's outer edge.
 */
public final class ParallaxSides
{
    /** The width of the left side in columns. */
    public static final int LEFT = 15;

    /** The width of the right side in columns. */
    public static final int RIGHT = 15;

    /** The file name suffixes of a layer's hand-made sides. */
    public static final String LEFT_SUFFIX  = "_left";
    public static final String RIGHT_SUFFIX = "_right";

    private ParallaxSides() {}

    /** How many columns a side is wide. */
    public static int width(boolean left)
    {
        return left ? LEFT : RIGHT;
    }

    /**
     * A side made from the layer's outer edge column, repeated across the side's
     * width. Solid cells take the commonest solid block near that edge, water
     * stays water, and everything else is air.
     */
    public static ParallaxSlice auto(ParallaxSlice layer, boolean left, Predicate<BlockState> skipped)
    {
        int width = width(left);
        // The outermost column: 0 on the left, the last column on the right.
        int edge  = left ? 0 : layer.width() - 1;

        // The count covers up to one side's width of columns at that edge: a right side of a
        // 40-wide layer counts columns 25 to 39, and a layer narrower than 15 is counted whole.
        BlockState common = commonest(layer, left ? 0 : Math.max(0, layer.width() - width), left ? Math.min(layer.width(), width) : layer.width());

        BlockState[] cells = new BlockState[width * layer.height() * layer.depth()];

        for (int y = 0; y < layer.height(); y++)
        {
            for (int z = 0; z < layer.depth(); z++)
            {
                // Worked out once per y and z, then copied to every x, so the strip shows the same
                // face at every column.
                BlockState cell = cell(layer.at(edge, y, z), common, skipped);

                for (int x = 0; x < width; x++)
                {
                    // Same layout as ParallaxSlice: x changes fastest, then y, then z.
                    cells[x + (y + z * layer.height()) * width] = cell;
                }
            }
        }

        return ParallaxSlice.of(width, layer.height(), layer.depth(), cells);
    }

    /**
     * A side loaded from the set, fitted to the side width: a narrower one is
     * padded, and a wider one cut, on its outer side.
     *
     * @return null if the side is not as tall as the layer
     */
    public static ParallaxSlice fit(ParallaxSlice side, int layerHeight, boolean left, Predicate<BlockState> skipped)
    {
        int width = width(left);

        if (side.height() != layerHeight)
        {
            return null;
        }

        // An exact fit is returned as is, without a copy.
        if (side.width() == width)
        {
            return side;
        }

        // The padding repeats the side's own outer edge.
        ParallaxSlice outer = auto(side, left, skipped);

        // Negative when the side is wider than needed, which turns the padding into cutting.
        int missing = width - side.width();

        BlockState[] cells = new BlockState[width * side.height() * side.depth()];

        for (int x = 0; x < width; x++)
        {
            // Worked for width 15: a left side 10 wide has missing 5, so x 0 to 4 are padding and
            // x 5 to 14 read file columns 0 to 9; a left side 20 wide has missing -5, so file
            // columns 0 to 4 are cut. On the right fromFile is x, so padding or cutting happens
            // past the file's last column.
            int fromFile = left ? x - missing : x;

            for (int y = 0; y < side.height(); y++)
            {
                for (int z = 0; z < side.depth(); z++)
                {
                    // All columns of outer are alike, so column 0 serves for any padded x.
                    BlockState state = fromFile >= 0 && fromFile < side.width()
                            ? side.at(fromFile, y, z)
                            : outer.at(0, y, z);

                    cells[x + (y + z * side.height()) * width] = state;
                }
            }
        }

        return ParallaxSlice.of(width, side.height(), side.depth(), cells);
    }

    /**
     * What an edge cell becomes in a made side: a solid one the commonest block
     * (or itself when there is none) unless that is skipped, water stays water,
     * anything else is air.
     */
    private static BlockState cell(BlockState edge, BlockState common, Predicate<BlockState> skipped)
    {
        if (edge == null)
        {
            // Air stays air.
            return null;
        }

        if (edge.m_280296_())
        {
            BlockState block = common != null ? common : edge;

            // A skipped block becomes air rather than falling back to the edge block.
            return skipped.test(block) ? null : block;
        }

        return edge.m_60819_().m_192917_(net.minecraft.world.level.material.Fluids.f_76193_)
                ? Blocks.f_49990_.m_49966_()
                : null;
    }

    /** The most frequent solid block in the columns from {@code from} up to {@code to}, or null. */
    private static BlockState commonest(ParallaxSlice slice, int from, int to)
    {
        // Insertion order together with stream max, which keeps the first of equal counts, sends
        // ties to the block met first when scanning x, then y, then z.
        Map<BlockState, Integer> counts = new LinkedHashMap<>();

        for (int x = from; x < to; x++)
        {
            for (int y = 0; y < slice.height(); y++)
            {
                for (int z = 0; z < slice.depth(); z++)
                {
                    BlockState state = slice.at(x, y, z);

                    if (state != null && state.m_280296_())
                    {
                        counts.merge(state, 1, Integer::sum);
                    }
                }
            }
        }

        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }
}
