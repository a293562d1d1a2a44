// Stand-in for Minecraft's PathNavigation: holds a mob's current path and walks it node by node.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    protected double f_26497_;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** A straight path: the target block is the one node, as no pathfinder runs on the stand-in. */
    public Path m_7864_(BlockPos target, int accuracy) {
        return new Path(List.of(new Node(target.m_123341_(), target.m_123342_(), target.m_123343_())), target, true);
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed);
    }

    public boolean m_5624_(Entity entity, double speed) {
        return m_26536_(m_7864_(entity.m_20183_(), 1), speed);
    }

    public boolean m_26536_(Path path, double speed) {
        if (path == null || path.m_77392_()) {
            f_26496_ = null;
            return false;
        }
        f_26496_ = path;
        f_26497_ = speed;
        return true;
    }

    public void m_26517_(double speed) { this.f_26497_ = speed; }
    public Path m_26570_() { return f_26496_; }
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }
    public void m_26573_() { f_26496_ = null; }

    public void m_7638_() {
        if (m_26571_()) return;
        Node next = f_26496_.m_77375_(f_26496_.m_77399_());
        double x = next.f_77271_ + 0.5, y = next.f_77272_, z = next.f_77273_ + 0.5;
        double dx = x - f_26494_.m_20185_(), dy = y - f_26494_.m_20186_(), dz = z - f_26494_.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Fixed 0.5-block reach in all three axes; Minecraft's waypoint reach grows with the mob's
        // width and checks height apart.
        if (dist < 0.5) {
            f_26496_.m_77374_();
            return;
        }
        f_26494_.m_21566_().m_6849_(x, y, z, f_26497_);
    }
}
