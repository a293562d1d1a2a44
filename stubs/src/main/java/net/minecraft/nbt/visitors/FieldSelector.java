// Stand-in for Minecraft's FieldSelector: names one field (by path and tag type) to collect while scanning NBT.
package net.minecraft.nbt.visitors;

import net.minecraft.nbt.TagType;

import java.util.List;

public record FieldSelector(List<String> path, TagType<?> type, String name) {
    public FieldSelector(TagType<?> type, String name) { this(List.of(), type, name); }
}
