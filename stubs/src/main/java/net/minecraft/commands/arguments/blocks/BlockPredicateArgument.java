// Stand-in for Minecraft's BlockPredicateArgument: a block test argument ("id[prop=value]" or "#tag[prop=value]").
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.pattern.BlockInWorld;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class BlockPredicateArgument implements ArgumentType<BlockPredicateArgument.Result> {
    private final HolderLookup<Block> blocks;

    public BlockPredicateArgument(CommandBuildContext context) { this.blocks = context.m_227133_(Registries.f_256747_); }

    public static BlockPredicateArgument m_234627_(CommandBuildContext context) { return new BlockPredicateArgument(context); }

    /** getBlockPredicate */
    public static Predicate<BlockInWorld> m_115573_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Result.class);
    }

    @Override public Result parse(StringReader reader) throws CommandSyntaxException {
        // Block NBT ('{...}') is not parsed, so neither predicate below checks block entity data
        // as the game's does.
        BlockStateParser.Parsed parsed = BlockStateParser.parse(blocks, reader, true);
        if (parsed.tag() != null) {
            Map<String, String> props = parsed.tagProperties();
            return block -> {
                BlockState state = block.m_61168_();
                if (!state.m_204336_(parsed.tag())) return false;
                for (Map.Entry<String, String> e : props.entrySet()) {
                    Property<?> p = state.m_60734_().m_49965_().m_61081_(e.getKey());
                    if (p == null || !valueText(p, state.m_61148_().get(p)).equals(e.getValue())) return false;
                }
                return true;
            };
        }
        BlockInput input = new BlockInput(parsed.state(), parsed.properties().keySet());
        return input::test;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueText(Property<T> p, Comparable<?> value) { return p.m_6940_((T) value); }

    /**
     * Only block ids are suggested here; the game also offers tags, properties and their values.
     */
    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.m_82957_(blocks.m_214030_().map(ResourceKey::m_135782_), builder);
    }

    /**
     * Unlike the game's interface, this one declares no requiresNbt method.
     */
    public interface Result extends Predicate<BlockInWorld> {
    }
}
