// Stand-in for Minecraft's PersistentEntitySectionManager: tracks a level's entities by UUID.
package net.minecraft.world.level.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.Entity;

public class PersistentEntitySectionManager<T extends Entity> {
    private final Map<UUID, T> known = new LinkedHashMap<>();

    public boolean m_157533_(T entity) {
        // Entities are kept only by UUID, with no section and no level callback set, unlike
        // Minecraft.
        return known.putIfAbsent(entity.m_20148_(), entity) == null;
    }

    public void remove(T entity) { known.remove(entity.m_20148_()); }

    public boolean m_157550_(UUID id) { return known.containsKey(id); }

    public Iterable<T> all() { return known.values(); }

    class Callback implements EntityInLevelCallback {
        private final T entity;

        Callback(T entity) { this.entity = entity; }

        @Override public void m_142044_() {}

        @Override public void m_142472_(Entity.RemovalReason reason) { remove(entity); }
    }
}
