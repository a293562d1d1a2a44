// Stand-in for Minecraft's ResourceArgument: an id naming an element of a registry.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import java.util.concurrent.CompletableFuture;

/**
 * Has no getExamples, so Brigadier's default gives an empty list, where Minecraft's class offers
 * foo, foo:bar and 012.
 */
public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    private static final DynamicCommandExceptionType NOT_SUMMONABLE =
            new DynamicCommandExceptionType(id -> Component.m_237110_("entity.not_summonable", id));
    public static final Dynamic2CommandExceptionType f_243757_ =
            new Dynamic2CommandExceptionType((id, registry) -> Component.m_237110_("argument.resource.not_found", id, registry));
    public static final Dynamic2CommandExceptionType f_243772_ =
            new Dynamic2CommandExceptionType((id, registry) -> Component.m_237110_("argument.resource.invalid_type", id, registry));

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final HolderLookup<T> registryLookup;

    public ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
        this.registryLookup = context.m_227133_(registryKey);
    }

    /** resource(context, registry) */
    public static <T> ResourceArgument<T> m_247102_(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceArgument<>(context, registryKey);
    }

    /** getResource(context, name, registry) */
    @SuppressWarnings("unchecked")
    public static <T> Holder.Reference<T> m_247335_(CommandContext<CommandSourceStack> context, String name, ResourceKey<Registry<T>> registryKey)
            throws CommandSyntaxException {
        Holder.Reference<T> ref = context.getArgument(name, Holder.Reference.class);
        ResourceKey<?> key = ref.m_205785_();
        if (key.m_135783_(registryKey)) return ref;
        throw f_243772_.create(key.m_135782_(), key.m_211136_());
    }

    /** getSummonableEntityType */
    public static Holder.Reference<EntityType<?>> m_247713_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Holder.Reference<EntityType<?>> ref = m_247335_(context, name, Registries.f_256939_);
        if (!ref.m_203334_().m_20654_()) throw NOT_SUMMONABLE.create(ref.m_205785_().m_135782_().toString());
        return ref;
    }

    @Override public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.read(reader);
        ResourceKey<T> key = ResourceKey.m_135785_(registryKey, id);
        return registryLookup.m_254902_(key).orElseThrow(() -> f_243757_.createWithContext(reader, id, registryKey.m_135782_()));
    }

    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.m_82957_(registryLookup.m_214030_().map(ResourceKey::m_135782_), builder);
    }
}
