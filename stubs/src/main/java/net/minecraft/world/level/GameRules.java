// Stand-in for Minecraft's GameRules: the registered rules with their types, and named rule values (a server's levels share the server's set).
package net.minecraft.world.level;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    /** Every registered rule with its type, in registration order, as /gamerule lists them. */
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> f_46131_ = m_46189_("doFireTick", Category.UPDATES, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> f_46133_ = m_46189_("keepInventory", Category.PLAYER, BooleanValue.m_46250_(false));
    public static final Key<BooleanValue> f_46134_ = m_46189_("doMobSpawning", Category.SPAWNING, BooleanValue.m_46250_(true));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    /** register: a new rule of the type under the name, as vanilla and mods register theirs (the category only sorts vanilla's rule screen). */
    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name);
        TYPES.put(key, type);
        return key;
    }

    /** The registered rules and their types. */
    public static Map<Key<?>, Type<?>> types() { return Collections.unmodifiableMap(TYPES); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> ((Type) TYPES.get(k)).create());
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    public enum Category { PLAYER, MOBS, SPAWNING, UPDATES }

    /** A kind of rule: the command argument its value is typed with, and its default value. */
    public static final class Type<T extends Value<T>> {
        private final Supplier<ArgumentType<?>> argument;
        private final Supplier<T> constructor;

        Type(Supplier<ArgumentType<?>> argument, Supplier<T> constructor) {
            this.argument = argument;
            this.constructor = constructor;
        }

        public ArgumentType<?> argument() { return argument.get(); }

        public T create() { return constructor.get(); }
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        public String m_46328_() { return id; }

        @Override
        public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
        /** setFromArgument: the value the /gamerule command was given under that argument name. */
        public abstract void m_7377_(CommandContext<CommandSourceStack> context, String name);

        /** getCommandResult: what /gamerule returns for the rule. */
        public abstract int m_6855_();

        /** serialize */
        public abstract String m_5831_();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        /** create: a boolean rule type with the default. */
        public static Type<BooleanValue> m_46250_(boolean value) {
            return new Type<>(BoolArgumentType::bool, () -> new BooleanValue(value));
        }

        public boolean m_46223_() { return value; }

        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }

        @Override public void m_7377_(CommandContext<CommandSourceStack> context, String name) { value = BoolArgumentType.getBool(context, name); }
        @Override public int m_6855_() { return value ? 1 : 0; }
        @Override public String m_5831_() { return Boolean.toString(value); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        /** create: an integer rule type with the default. */
        public static Type<IntegerValue> m_46312_(int value) {
            return new Type<>(IntegerArgumentType::integer, () -> new IntegerValue(value));
        }

        @Override public void m_7377_(CommandContext<CommandSourceStack> context, String name) { value = IntegerArgumentType.getInteger(context, name); }
        @Override public int m_6855_() { return value; }
        @Override public String m_5831_() { return Integer.toString(value); }
    }
}
