// Stand-in for Minecraft's BlockStateParser: reads "id[prop=value,...]" or "#tag[...]" from a command line.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class BlockStateParser {
    static final DynamicCommandExceptionType UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> Component.m_237110_("argument.block.id.invalid", id));
    static final Dynamic2CommandExceptionType UNKNOWN_PROPERTY = new Dynamic2CommandExceptionType((block, p) -> Component.m_237110_("argument.block.property.unknown", block, p));
    static final Dynamic2CommandExceptionType BAD_VALUE = new Dynamic2CommandExceptionType((p, v) -> Component.m_237110_("argument.block.property.invalid", p, v));
    static final SimpleCommandExceptionType NO_TAGS = new SimpleCommandExceptionType(Component.m_237115_("argument.block.tag.disallowed"));
    static final SimpleCommandExceptionType UNCLOSED = new SimpleCommandExceptionType(Component.m_237115_("argument.block.property.unclosed"));

    private BlockStateParser() {}

    /** What was read: a state with the properties named, or a tag with property texts. */
    public record Parsed(BlockState state, Map<Property<?>, Comparable<?>> properties, TagKey<Block> tag, Map<String, String> tagProperties) {}

    public static Parsed parse(HolderLookup<Block> blocks, StringReader reader, boolean allowTag) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '#') {
            if (!allowTag) throw NO_TAGS.createWithContext(reader);
            reader.skip();
            ResourceLocation id = ResourceLocationArgument.read(reader);
            Map<String, String> props = new LinkedHashMap<>();
            if (reader.canRead() && reader.peek() == '[') readProperties(reader, (name, value) -> props.put(name, value));
            // The tag id is not looked up, so an unknown tag parses here, while the game rejects
            // it at this point.
            return new Parsed(null, Map.of(), TagKey.m_203882_(Registries.f_256747_, id), props);
        }
        ResourceLocation id = ResourceLocationArgument.read(reader);
        Optional<Holder.Reference<Block>> holder = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id));
        if (holder.isEmpty()) {
            reader.setCursor(start);
            throw UNKNOWN_BLOCK.createWithContext(reader, id.toString());
        }
        Block block = holder.get().m_203334_();
        BlockState[] state = {block.m_49966_()};
        Map<Property<?>, Comparable<?>> set = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            readProperties(reader, (name, value) -> {
                Property<?> property = block.m_49965_().m_61081_(name);
                if (property == null) throw UNKNOWN_PROPERTY.createWithContext(reader, id.toString(), name);
                state[0] = with(state[0], property, value, set, reader);
            });
        }
        // A '{...}' NBT part after the properties is left unread here, where the game parses it.
        return new Parsed(state[0], set, null, Map.of());
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String text,
                                                             Map<Property<?>, Comparable<?>> set, StringReader reader) throws CommandSyntaxException {
        Optional<T> value = property.m_6215_(text);
        if (value.isEmpty()) throw BAD_VALUE.createWithContext(reader, property.m_61708_(), text);
        // A property named twice keeps its last value here; the game rejects the repeat as a
        // duplicate.
        set.put(property, value.get());
        return state.m_61124_(property, value.get());
    }

    interface PropertySink { void accept(String name, String value) throws CommandSyntaxException; }

    private static void readProperties(StringReader reader, PropertySink sink) throws CommandSyntaxException {
        reader.skip();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            String name = reader.readString();
            reader.skipWhitespace();
            reader.expect('=');
            reader.skipWhitespace();
            String value = reader.readString();
            sink.accept(name, value);
            reader.skipWhitespace();
            // Pairs need no comma between them here ('[a=1 b=2]' parses); the game throws unless
            // ',' or ']' follows each value.
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            }
        }
        if (!reader.canRead()) throw UNCLOSED.createWithContext(reader);
        reader.skip();
    }
}
