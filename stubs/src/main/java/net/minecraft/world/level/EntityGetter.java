// Stand-in for Minecraft's EntityGetter: finding entities and players in a level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);

    <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter);

    List<? extends Player> m_6907_();

    default List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, e -> !e.m_5833_());
    }

    default <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_6249_(null, box, e -> true)) {
            if (type.isInstance(e) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> !e.m_5833_());
    }

    default Player m_45924_(double x, double y, double z, double distance, boolean creativeToo) {
        Player best = null;
        double bestSqr = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            // In the game, a true flag skips creative and spectator players and false skips
            // spectators only; here false skips both and true skips none.
            if (!creativeToo && (p.m_5833_() || p.m_7500_())) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && d < bestSqr) {
                bestSqr = d;
                best = p;
            }
        }
        return best;
    }

    default Player m_45930_(Entity entity, double distance) {
        return m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), distance, false);
    }

    default Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (id.equals(p.m_20148_())) return p;
        }
        return null;
    }
}
