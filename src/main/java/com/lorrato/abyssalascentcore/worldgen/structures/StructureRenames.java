/*
 * Walks a saved chunk's structures compound and replaces the OLD namespace with NEW. migrate first
 * runs the read-only mentions() scan, and only when something matches does it build a renamed copy
 * with rename() and store it under the same key.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Rewrites structure identifiers saved under the old namespace to the new one.
 */
public final class StructureRenames {
    private static final String OLD = "customworldgen:";
    private static final String NEW = "abyssal_ascent:";

    private StructureRenames() {}

    /**
     * Renames the old namespace in a chunk's structure data, leaving the tag untouched when it does not mention it.
     */
    public static void migrate(final CompoundTag chunk) {
        // Chunks without a structures compound are left as they are.
        if (!chunk.m_128425_("structures", Tag.TAG_COMPOUND)) return;
        final CompoundTag structures = chunk.m_128469_("structures");
        if (!mentions(structures)) return;
        // The renamed tree replaces the old compound rather than editing it in place.
        chunk.m_128365_("structures", rename(structures));
    }

    private static boolean mentions(final Tag tag) {
        if (tag instanceof StringTag string) {
            return string.m_7916_().contains(OLD);
        }
        if (tag instanceof ListTag list) {
            for (final Tag element : list)
                if (mentions(element)) return true;
            return false;
        }
        if (tag instanceof CompoundTag compound) {
            for (final String key : compound.m_128431_())
                if (key.startsWith(OLD) || mentions(compound.m_128423_(key))) return true;
        }
        return false;
    }

    private static Tag rename(final Tag tag) {
        if (tag instanceof StringTag string) {
            final String value = string.m_7916_();
            // Every occurrence in a string is replaced, not only a leading one:
            // customworldgen:ruin becomes abyssal_ascent:ruin.
            return value.contains(OLD) ? StringTag.m_129297_(value.replace(OLD, NEW)) : tag;
        }
        if (tag instanceof ListTag list) {
            // Lists and compounds are rebuilt as new tags; strings without the old namespace, and
            // all other tag types, are returned as they are.
            final ListTag renamed = new ListTag();
            for (final Tag element : list) renamed.add(rename(element));
            return renamed;
        }
        if (tag instanceof CompoundTag compound) {
            final CompoundTag renamed = new CompoundTag();
            for (final String key : compound.m_128431_()) {
                // Keys are rewritten only at a leading prefix; if an old and a new key end up with
                // the same name, the one put later wins.
                final String newKey = key.startsWith(OLD) ? NEW + key.substring(OLD.length()) : key;
                renamed.m_128365_(newKey, rename(compound.m_128423_(key)));
            }
            return renamed;
        }
        return tag;
    }
}
