// Stand-in for Minecraft's SuggestionProviders: shared suggestion providers (e.g. summonable entity ids).
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.suggestion.SuggestionProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Entity suggestions here carry no tooltip names, unlike the game's.
 */
public class SuggestionProviders {
    /** SUMMONABLE_ENTITIES */
    public static final SuggestionProvider<CommandSourceStack> f_121645_ = (context, builder) -> SharedSuggestionProvider.m_82957_(
            BuiltInRegistries.f_256780_.m_123024_().filter(type -> type.m_20654_()).map(type -> BuiltInRegistries.f_256780_.m_7981_(type)),
            builder);

    private SuggestionProviders() {}
}
