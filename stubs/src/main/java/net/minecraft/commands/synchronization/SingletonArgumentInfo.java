// Stand-in for Minecraft's SingletonArgumentInfo: info for argument types with no settings of their own.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import net.minecraft.commands.CommandBuildContext;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The game's network and JSON serialization methods are absent here; only unpack and instantiate
 * exist.
 */
public class SingletonArgumentInfo<A extends ArgumentType<?>> implements ArgumentTypeInfo<A, SingletonArgumentInfo<A>.Template> {
    private final Template template;

    private SingletonArgumentInfo(Function<CommandBuildContext, A> constructor) { this.template = new Template(constructor); }

    /** contextFree */
    public static <T extends ArgumentType<?>> SingletonArgumentInfo<T> m_235451_(Supplier<T> constructor) {
        return new SingletonArgumentInfo<>(context -> constructor.get());
    }
    /** contextAware */
    public static <T extends ArgumentType<?>> SingletonArgumentInfo<T> m_235449_(Function<CommandBuildContext, T> constructor) {
        return new SingletonArgumentInfo<>(constructor);
    }

    @Override public Template m_214163_(A argument) { return template; }

    public final class Template implements ArgumentTypeInfo.Template<A> {
        private final Function<CommandBuildContext, A> constructor;

        Template(Function<CommandBuildContext, A> constructor) { this.constructor = constructor; }

        @Override public A m_213879_(CommandBuildContext context) { return constructor.apply(context); }
        @Override public ArgumentTypeInfo<A, ?> m_213709_() { return SingletonArgumentInfo.this; }
    }
}
