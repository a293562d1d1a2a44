/*
 * Wraps one single-value brigadier ArgumentType and applies it repeatedly, consuming one `|`
 * between values, to build a list in input order. Two concrete subclasses bind it to the block
 * predicate and block state parsers, each built from a CommandBuildContext. A static
 * DeferredRegister records both classes as argument types; register(modBus) must be called for
 * those entries to be added.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockPredicateArgument;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.synchronization.ArgumentTypeInfo;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.commands.synchronization.SingletonArgumentInfo;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;

/** A block predicate or block state argument that takes several values joined by `|`. */
public abstract class BlockListArgument<T> implements ArgumentType<List<T>> {
    private final ArgumentType<T> one;

    private BlockListArgument(ArgumentType<T> one) {
        this.one = one;
    }

    @Override
    public List<T> parse(StringReader reader) throws CommandSyntaxException {
        List<T> all = new ArrayList<>();
        // The first value is parsed unconditionally, so any exception from the wrapped parser on
        // empty or bad input propagates.
        all.add(one.parse(reader));

        // Parsing stops at the first character after a value that is not `|`, leaving it for the
        // rest of the command; for stone|dirt the loop runs once and returns two values.
        while (reader.canRead() && reader.peek() == '|') {
            reader.skip();
            all.add(one.parse(reader));
        }

        return all;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Suggest only for the part after the last `|`.
        int cut = builder.getRemaining().lastIndexOf('|');
        // createOffset moves the suggestion start past the last `|`, so for input stone|gr the
        // wrapped parser completes only gr and its results replace just that part.
        return one.listSuggestions(context, cut < 0 ? builder : builder.createOffset(builder.getStart() + cut + 1));
    }

    public static final class Predicates extends BlockListArgument<BlockPredicateArgument.Result> {
        public Predicates(CommandBuildContext build) {
            super(BlockPredicateArgument.m_234627_(build));
        }
    }

    public static final class States extends BlockListArgument<BlockInput> {
        public States(CommandBuildContext build) {
            super(BlockStateArgument.m_234650_(build));
        }
    }

    /**
     * Each entry is built lazily; registerByClass ties the class to a SingletonArgumentInfo that
     * recreates the argument from a CommandBuildContext.
     */
    private static final DeferredRegister<ArgumentTypeInfo<?, ?>> TYPES =
            DeferredRegister.create(Registries.f_256982_, "abyssalascentcore");

    static {
        TYPES.register("block_predicates", () -> ArgumentTypeInfos.registerByClass(Predicates.class,
                SingletonArgumentInfo.m_235449_(Predicates::new)));
        TYPES.register("block_states", () -> ArgumentTypeInfos.registerByClass(States.class,
                SingletonArgumentInfo.m_235449_(States::new)));
    }

    public static void register(IEventBus modBus) {
        // Must be given the mod event bus; without this call the two entries are never added.
        TYPES.register(modBus);
    }
}
