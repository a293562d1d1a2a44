// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, by accessor id.
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new ConcurrentHashMap<>();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId(class, serializer): the next free id in the class's hierarchy */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz) + 1;
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) {
                    id = ID_COUNTS.get(c) + 1;
                    break;
                }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_COUNTS.put(clazz, id);
        return serializer.m_135021_(id);
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (items.containsKey(accessor.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + accessor.m_135015_() + "!");
        items.put(accessor.m_135015_(), new DataItem<>(value));
    }

    public boolean m_285897_(EntityDataAccessor<?> accessor) { return items.containsKey(accessor.m_135015_()); }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) items.get(accessor.m_135015_());
        if (item == null) throw new IllegalArgumentException("Unknown data item " + accessor + " on " + entity);
        return item;
    }

    /** get */
    public <T> T m_135370_(EntityDataAccessor<T> accessor) { return item(accessor).value; }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) { m_276349_(accessor, value, false); }

    public <T> void m_276349_(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        // A changed or forced value is only stored in this stub; Minecraft's set also calls the
        // entity's onSyncedDataUpdated and marks the item and the data dirty so the change is sent
        // to clients.
        if (force || !java.util.Objects.equals(item.value, value)) {
            item.value = value;
        }
    }

    private static final class DataItem<T> {
        T value;

        DataItem(T value) {
            this.value = value;
        }
    }
}
