// Stand-in for Minecraft's PipeBlock: a block joined on each of its six sides by a boolean property.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class PipeBlock extends Block {
    public static final BooleanProperty f_55148_ = BooleanProperty.m_61465_("north");
    public static final BooleanProperty f_55149_ = BooleanProperty.m_61465_("east");
    public static final BooleanProperty f_55150_ = BooleanProperty.m_61465_("south");
    public static final BooleanProperty f_55151_ = BooleanProperty.m_61465_("west");
    public static final BooleanProperty f_55152_ = BooleanProperty.m_61465_("up");
    public static final BooleanProperty f_55153_ = BooleanProperty.m_61465_("down");
    public static final Map<Direction, BooleanProperty> f_55154_;

    static {
        Map<Direction, BooleanProperty> map = new EnumMap<>(Direction.class);
        map.put(Direction.NORTH, f_55148_);
        map.put(Direction.EAST, f_55149_);
        map.put(Direction.SOUTH, f_55150_);
        map.put(Direction.WEST, f_55151_);
        map.put(Direction.UP, f_55152_);
        map.put(Direction.DOWN, f_55153_);
        f_55154_ = Collections.unmodifiableMap(map);
    }

    protected final float apothem;

    /**
     * Only keeps the apothem; Minecraft's PipeBlock builds its per-side shapes from it and
     * overrides the block shape with them.
     */
    protected PipeBlock(float apothem, BlockBehaviour.Properties properties) {
        super(properties);
        this.apothem = apothem;
    }
}
