// Stand-in for Minecraft's ChunkStatus: the ordered generation stages of a chunk.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

/**
 * Each status keeps only a name and its declaration-order index, without the generation work and
 * neighbour ranges that Minecraft's statuses carry.
 */
public class ChunkStatus {
    private static final List<ChunkStatus> ORDER = new ArrayList<>();

    public static final ChunkStatus f_62314_ = new ChunkStatus("empty");
    public static final ChunkStatus f_62315_ = new ChunkStatus("structure_starts");
    public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references");
    public static final ChunkStatus f_62317_ = new ChunkStatus("biomes");
    public static final ChunkStatus f_62318_ = new ChunkStatus("noise");
    public static final ChunkStatus f_62319_ = new ChunkStatus("surface");
    public static final ChunkStatus f_62320_ = new ChunkStatus("carvers");
    public static final ChunkStatus f_62321_ = new ChunkStatus("liquid_carvers");
    public static final ChunkStatus f_62322_ = new ChunkStatus("features");
    public static final ChunkStatus f_62323_ = new ChunkStatus("light");
    public static final ChunkStatus f_62324_ = new ChunkStatus("spawn");
    public static final ChunkStatus f_62325_ = new ChunkStatus("heightmaps");
    public static final ChunkStatus f_62326_ = new ChunkStatus("full");

    private final String name;
    private final int index;

    private ChunkStatus(String name) {
        this.name = name;
        this.index = ORDER.size();
        ORDER.add(this);
    }

    public static ChunkStatus m_62397_(String name) {
        for (ChunkStatus s : ORDER) if (s.name.equals(name)) return s;
        return f_62314_;
    }

    @Override public String toString() { return name; }
}
