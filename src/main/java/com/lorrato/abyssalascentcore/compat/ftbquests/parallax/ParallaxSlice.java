/*
 * Holds a width by height by depth grid of block states, with null for air, read from compressed
 * structure-file data or built directly by ParallaxSides. load looks up the resource, and read
 * parses its size, palette and block list into a flat array. Any failure gives null from read and
 * so an empty Optional from load. at(x, y, z) is the bounds-checked lookup the other readers build
 * on; at(x, y) and solidAt look through the depth from z 0 outward.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A small cut of world the quest parallax tiles across the map, read from a
 * structure file and at most {@link #MOST_DEPTH} blocks deep.
 */
public final class ParallaxSlice
{
    /** The deepest slice that is read. */
    public static final int MOST_DEPTH = 4;

    private final int width;
    private final int height;
    private final int depth;

    /** null is air. */
    private final BlockState[] cells;

    /**
     * Takes the array without copying; every caller passes a new array of exactly width * height *
     * depth cells.
     */
    private ParallaxSlice(int width, int height, int depth, BlockState[] cells)
    {
        this.width  = width;
        this.height = height;
        this.depth  = depth;
        this.cells  = cells;
    }

    public int width()
    {
        return this.width;
    }

    public int height()
    {
        return this.height;
    }

    public int depth()
    {
        return this.depth;
    }

    /** null when the cut held air there or the position is outside it. */
    public BlockState at(int x, int y, int z)
    {
        if (x < 0 || y < 0 || z < 0 || x >= this.width || y >= this.height || z >= this.depth)
        {
            return null;
        }

        // Worked: in a cut 4 wide and 3 tall, (2, 1, 0) is index 2 + (1 + 0) * 4 = 6 and (2, 1, 1)
        // is 2 + (1 + 3) * 4 = 18.
        return this.cells[x + (y + z * this.height) * this.width];
    }

    /** The front-most block of a column, or null when the cut held nothing there. */
    public BlockState at(int x, int y)
    {
        // The first non-null z wins; an x or y outside the cut gives null, because every lookup
        // does.
        for (int z = 0; z < this.depth; z++)
        {
            BlockState state = at(x, y, z);

            if (state != null)
            {
                return state;
            }
        }

        return null;
    }

    /** Whether the cut held any block there. */
    public boolean solidAt(int x, int y)
    {
        // Any block counts, water included, since only null is treated as empty.
        return at(x, y) != null;
    }

    /** A slice built in memory rather than read from a resource, such as a made side. */
    static ParallaxSlice of(int width, int height, int depth, BlockState[] cells)
    {
        return new ParallaxSlice(width, height, depth, cells);
    }

    /** Reads a slice from a structure file resource; null when it cannot be read. */
    public static ParallaxSlice read(Resource resource)
    {
        try (InputStream in = resource.m_215507_())
        {
            return read(in);
        }
        catch (IOException e)
        {
            // Failing to open the stream gives null, the same as read on bad data.
            return null;
        }
    }

    /** Reads a compressed structure file; null when it is not a usable slice. */
    public static ParallaxSlice read(InputStream in)
    {
        try
        {
            CompoundTag tag  = NbtIo.m_128939_(in);

            // 3 is the int tag type, 10 the compound tag type.
            ListTag size = tag.m_128437_("size", 3);

            int width  = size.m_128763_(0);
            int height = size.m_128763_(1);
            int depth  = size.m_128763_(2);

            // Empty cuts and cuts deeper than allowed are refused, so at(x, y) never scans more
            // than MOST_DEPTH layers.
            if (width <= 0 || height <= 0 || depth <= 0 || depth > MOST_DEPTH)
            {
                return null;
            }

            // Air in the palette is kept as null.
            ListTag paletteTag = tag.m_128437_("palette", 10);

            BlockState[] palette = new BlockState[paletteTag.size()];

            for (int i = 0; i < palette.length; i++)
            {
                palette[i] = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), paletteTag.m_128728_(i));

                if (palette[i].m_60795_())
                {
                    palette[i] = null;
                }
            }

            // Starts all null, so any position the block list leaves out is air.
            BlockState[] cells = new BlockState[width * height * depth];

            for (Tag block : tag.m_128437_("blocks", 10))
            {
                CompoundTag entry = (CompoundTag) block;
                ListTag     pos   = entry.m_128437_("pos", 3);

                int x = pos.m_128763_(0);
                int y = pos.m_128763_(1);
                int z = pos.m_128763_(2);

                int state = entry.m_128451_("state");

                // Entries outside the size or the palette are skipped.
                if (x < 0 || y < 0 || z < 0 || x >= width || y >= height || z >= depth || state < 0 || state >= palette.length)
                {
                    continue;
                }

                // A position listed twice keeps the later entry.
                cells[x + (y + z * height) * width] = palette[state];
            }

            return new ParallaxSlice(width, height, depth, cells);
        }
        catch (RuntimeException | IOException e)
        {
            // Any exception during parsing gives null instead of reaching the caller.
            return null;
        }
    }

    /** Reads a slice the resources ship; empty when there is none. */
    public static Optional<ParallaxSlice> load(ResourceManager manager, ResourceLocation location)
    {
        // A null from read becomes an empty Optional through map, so a missing resource and an
        // unreadable one look the same to callers.
        return manager.m_213713_(location).map(ParallaxSlice::read);
    }
}
