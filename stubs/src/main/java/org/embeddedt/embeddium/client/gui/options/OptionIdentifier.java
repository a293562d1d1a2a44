// Stand-in for Embeddium's OptionIdentifier: the id and value type of an option, one instance per id.
package org.embeddedt.embeddium.client.gui.options;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OptionIdentifier<T> {
    private static final Map<ResourceLocation, OptionIdentifier<?>> IDENTIFIERS = new ConcurrentHashMap<>();

    private final ResourceLocation id;
    private final Class<T> type;

    private OptionIdentifier(ResourceLocation id, Class<T> type) {
        this.id = id;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public static <T> OptionIdentifier<T> create(ResourceLocation id, Class<T> type) {
        OptionIdentifier<?> known = IDENTIFIERS.computeIfAbsent(id, i -> new OptionIdentifier<>(i, type));
        if (known.type != type) throw new IllegalArgumentException("Option " + id + " already has type " + known.type);
        return (OptionIdentifier<T>) known;
    }

    public ResourceLocation getId() { return id; }

    public Class<T> getType() { return type; }

    @Override
    public String toString() { return id.toString(); }
}
