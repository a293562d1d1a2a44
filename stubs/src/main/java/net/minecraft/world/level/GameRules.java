// Stand-in for Minecraft's GameRules: named rule values, per level here.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46131_ = new Key<>("doFireTick", true);
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> f_46133_ = new Key<>("keepInventory", false);
    public static final Key<BooleanValue> f_46134_ = new Key<>("doMobSpawning", true);

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> new BooleanValue(((Key<?>) k).defaultBoolean));
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final boolean defaultBoolean;

        Key(String id, boolean defaultBoolean) {
            this.id = id;
            this.defaultBoolean = defaultBoolean;
        }

        public String m_46328_() { return id; }

        @Override
        public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean m_46223_() { return value; }

        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }
}
