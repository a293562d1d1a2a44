// Stand-in for Minecraft's GameEvent: a named happening that sculk sensors and the like hear.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class GameEvent {
    public static final GameEvent f_157792_ = new GameEvent("block_change", 16);
    public static final GameEvent f_157797_ = new GameEvent("block_place", 16);

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    public String m_157821_() { return name; }

    public int m_157827_() { return notificationRadius; }

    @Override
    public String toString() {
        return "Game Event{ " + name + " , " + notificationRadius + "}";
    }

    public record Context(Entity f_223711_, BlockState f_223712_) {
        public static Context m_223717_(Entity source) {
            return new Context(source, null);
        }

        public static Context m_223719_(Entity source, BlockState state) {
            return new Context(source, state);
        }

        public static Context m_223722_(BlockState state) {
            return new Context(null, state);
        }
    }
}
