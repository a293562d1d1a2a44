// Stand-in for Minecraft's Node: one block step of a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int f_77271_;
    public final int f_77272_;
    public final int f_77273_;
    public BlockPathTypes f_77282_ = BlockPathTypes.BLOCKED;

    public Node(int x, int y, int z) {
        this.f_77271_ = x;
        this.f_77272_ = y;
        this.f_77273_ = z;
    }

    public float m_77293_(Node other) {
        float dx = other.f_77271_ - f_77271_, dy = other.f_77272_ - f_77272_, dz = other.f_77273_ - f_77273_;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Node n && n.f_77271_ == f_77271_ && n.f_77272_ == f_77272_ && n.f_77273_ == f_77273_;
    }

    /**
     * Uses Objects.hash; Minecraft packs the three coordinates into one int.
     */
    @Override public int hashCode() { return java.util.Objects.hash(f_77271_, f_77272_, f_77273_); }
}
