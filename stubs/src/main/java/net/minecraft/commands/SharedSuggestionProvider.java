// Stand-in for Minecraft's SharedSuggestionProvider: helpers that offer matching words and ids as suggestions.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** getOnlinePlayerNames */
    Collection<String> m_5982_();

    /** suggest(strings, builder) */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> values, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Only prefixes match here; Minecraft also matches at each underscore within a value.
        for (String v : values) if (v.toLowerCase(Locale.ROOT).startsWith(remaining)) builder.suggest(v);
        return builder.buildFuture();
    }
    /** suggest(stream, builder) */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> values, SuggestionsBuilder builder) {
        return m_82970_(values::iterator, builder);
    }
    /** suggestResource(ids, builder): matches the full id or, for minecraft ids, the path alone */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : ids) {
            // Again prefixes only, where Minecraft also matches after underscores.
            if (id.toString().startsWith(remaining) || (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith(remaining))) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }
    /** suggestResource(stream, builder) */
    static CompletableFuture<Suggestions> m_82957_(Stream<ResourceLocation> ids, SuggestionsBuilder builder) { return m_82926_(ids::iterator, builder); }
}
