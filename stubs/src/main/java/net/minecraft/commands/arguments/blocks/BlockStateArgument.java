// Stand-in for Minecraft's BlockStateArgument: a block state argument ("id[prop=value]").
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

import java.util.concurrent.CompletableFuture;

public class BlockStateArgument implements ArgumentType<BlockInput> {
    private final HolderLookup<Block> blocks;

    public BlockStateArgument(CommandBuildContext context) { this.blocks = context.m_227133_(Registries.f_256747_); }

    public static BlockStateArgument m_234650_(CommandBuildContext context) { return new BlockStateArgument(context); }

    /** getBlock */
    public static BlockInput m_116123_(CommandContext<CommandSourceStack> context, String name) { return context.getArgument(name, BlockInput.class); }

    @Override public BlockInput parse(StringReader reader) throws CommandSyntaxException {
        // No '{...}' NBT is read here, so the BlockInput carries no block entity data as it can in
        // the game.
        BlockStateParser.Parsed parsed = BlockStateParser.parse(blocks, reader, false);
        return new BlockInput(parsed.state(), parsed.properties().keySet());
    }

    /**
     * Suggests block ids only, without the game's property suggestions.
     */
    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.m_82957_(blocks.m_214030_().map(ResourceKey::m_135782_), builder);
    }
}
