// Stand-in for Minecraft's ArgumentTypeInfos: which info describes each argument class.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArgumentTypeInfos {
    private static final Map<Class<?>, ArgumentTypeInfo<?, ?>> BY_CLASS = new ConcurrentHashMap<>();

    private ArgumentTypeInfos() {}

    /** Forge's registerByClass: remembers the info for the class and returns it. */
    public static <A extends ArgumentType<?>, T extends ArgumentTypeInfo.Template<A>, I extends ArgumentTypeInfo<A, T>> I registerByClass(Class<A> type, I info) {
        BY_CLASS.put(type, info);
        return info;
    }

    /** byClass */
    @SuppressWarnings("unchecked")
    public static <A extends ArgumentType<?>> ArgumentTypeInfo<A, ?> m_235382_(A argument) {
        ArgumentTypeInfo<?, ?> info = BY_CLASS.get(argument.getClass());
        if (info == null) throw new IllegalArgumentException("Unrecognized argument type " + argument);
        return (ArgumentTypeInfo<A, ?>) info;
    }

    public static boolean m_235391_(Class<?> type) { return BY_CLASS.containsKey(type); }
}
