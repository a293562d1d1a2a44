// Stand-in for Minecraft's GameProfileArgument: one or more player names (online, or known to the server's profile cache), resolved to profiles.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    public static final SimpleCommandExceptionType f_94580_ = new SimpleCommandExceptionType(Component.m_237115_("argument.player.unknown"));

    public static GameProfileArgument m_94584_() { return new GameProfileArgument(); }

    /** getGameProfiles */
    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Result.class).m_6474_(context.getSource());
    }

    /** Reads a player name (online or known to the profile cache), or @a for every online player. */
    @Override public Result parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String selector = reader.readUnquotedString();
            // Only bare @a, @p and @s are accepted, unlike Minecraft's full entity selector syntax
            // with options.
            if (!selector.equals("a") && !selector.equals("p") && !selector.equals("s")) throw f_94580_.createWithContext(reader);
            return source -> {
                List<GameProfile> out = new ArrayList<>();
                if (selector.equals("a")) {
                    for (ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) out.add(p.m_36316_());
                } else {
                    // Both @p and @s give the source's own player here; in Minecraft @p is the
                    // nearest player.
                    out.add(source.m_81375_().m_36316_());
                }
                // Minecraft reports an empty selection with its no-players-found message instead.
                if (out.isEmpty()) throw f_94580_.create();
                return out;
            };
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String player = reader.getString().substring(start, reader.getCursor());
        // A player online, else one who has joined before, found through the server's profile cache.
        return source -> {
            ServerPlayer online = source.m_81377_().m_6846_().m_11255_(player);
            if (online != null) return List.of(online.m_36316_());
            return List.of(source.m_81377_().profileCache().get(player).orElseThrow(f_94580_::create));
        };
    }

    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Only online names are offered; Minecraft also suggests the @ selectors.
        if (context.getSource() instanceof SharedSuggestionProvider provider) return SharedSuggestionProvider.m_82970_(provider.m_5982_(), builder);
        return Suggestions.empty();
    }

    @FunctionalInterface
    public interface Result {
        Collection<GameProfile> m_6474_(CommandSourceStack source) throws CommandSyntaxException;
    }
}
