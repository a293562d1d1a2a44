// Stand-in for Minecraft's BlockStateProperties: the shared block-state properties the mod reads.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Only a few of Minecraft's shared properties are defined here, so code naming any other one does
 * not compile against this stub.
 */
public final class BlockStateProperties {
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    public static final BooleanProperty f_61367_ = BooleanProperty.m_61465_("inverted");
    public static final EnumProperty<Direction.Axis> f_61365_ = EnumProperty.m_61587_("axis", Direction.Axis.class);
    public static final DirectionProperty f_61372_ = DirectionProperty.m_61549_("facing", Direction.values());
    public static final DirectionProperty f_61374_ = DirectionProperty.m_61549_("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final DirectionProperty f_155997_ = DirectionProperty.m_61549_("vertical_direction", Direction.UP, Direction.DOWN);
    public static final IntegerProperty f_61422_ = IntegerProperty.m_61631_("level", 0, 15);
    public static final BooleanProperty f_61434_ = BooleanProperty.m_61465_("falling");
    public static final BooleanProperty f_61371_ = BooleanProperty.m_61465_("drag");

    private BlockStateProperties() {
    }
}
