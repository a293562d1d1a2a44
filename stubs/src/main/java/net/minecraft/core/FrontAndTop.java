// Stand-in for Minecraft's FrontAndTop: the front and top directions of a jigsaw block.
package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum FrontAndTop implements StringRepresentable {
    DOWN_EAST(Direction.DOWN, Direction.EAST),
    DOWN_NORTH(Direction.DOWN, Direction.NORTH),
    DOWN_SOUTH(Direction.DOWN, Direction.SOUTH),
    DOWN_WEST(Direction.DOWN, Direction.WEST),
    UP_EAST(Direction.UP, Direction.EAST),
    UP_NORTH(Direction.UP, Direction.NORTH),
    UP_SOUTH(Direction.UP, Direction.SOUTH),
    UP_WEST(Direction.UP, Direction.WEST),
    WEST_UP(Direction.WEST, Direction.UP),
    EAST_UP(Direction.EAST, Direction.UP),
    NORTH_UP(Direction.NORTH, Direction.UP),
    SOUTH_UP(Direction.SOUTH, Direction.UP);

    private final Direction front;
    private final Direction top;

    FrontAndTop(Direction front, Direction top) {
        this.front = front;
        this.top = top;
    }

    public Direction m_122625_() { return front; }

    public Direction m_122629_() { return top; }

    @Override
    public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
}
