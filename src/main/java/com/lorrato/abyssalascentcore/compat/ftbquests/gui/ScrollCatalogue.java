/*
 * Builds, for each forge rank, the rows listing the spell scrolls that rank unlocks: a heading per
 * spell school followed by one scroll row per spell. Spells are grouped by rank and then by
 * school. Schools are sorted by display name and spells by translated name. The result is cached
 * until ScrollForgeSpells.assignment() returns a different object.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForgeSpells;
import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForges;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

final class ScrollCatalogue {

    /**
     * Cached rows per rank, replaced together with madeFrom inside the synchronized rowsFor.
     */
    private static Map<Integer, List<ScrollForgeUnlocks.Entry>> rows = Map.of();
    private static Object madeFrom;

    private ScrollCatalogue() {}

    /**
     * The cache check compares by identity, so any new assignment object triggers a full rebuild.
     * A rank with no spells yields an empty list.
     */
    static synchronized List<ScrollForgeUnlocks.Entry> rowsFor(int rank) {
        Object assignment = ScrollForgeSpells.assignment();
        if (madeFrom != assignment) {
            rows = makeAll();
            madeFrom = assignment;
        }
        return rows.getOrDefault(rank, List.of());
    }

    private static Map<Integer, List<ScrollForgeUnlocks.Entry>> makeAll() {
        Map<Integer, Map<SchoolType, List<AbstractSpell>>> byLayer = new HashMap<>();
        for (AbstractSpell spell : SpellRegistry.getEnabledSpells()) {
            int rank = ScrollForgeSpells.rankNeeded(spell);
            // Spells with a negative rank or a rank past the last forge layer get no rows.
            if (rank < 0 || rank >= ScrollForges.LAYERS.size()) {
                continue;
            }
            byLayer.computeIfAbsent(rank, k -> new LinkedHashMap<>())
                    .computeIfAbsent(spell.getSchoolType(), s -> new ArrayList<>())
                    .add(spell);
        }

        Map<Integer, List<ScrollForgeUnlocks.Entry>> made = new HashMap<>();
        byLayer.forEach((rank, schools) -> made.put(rank, rowsOf(rank, schools)));
        return made;
    }

    private static List<ScrollForgeUnlocks.Entry> rowsOf(int rank,
                                                         Map<SchoolType, List<AbstractSpell>> schools) {
        List<ScrollForgeUnlocks.Entry> rows = new ArrayList<>();
        schools.entrySet().stream()
                .sorted(Comparator.comparing(e -> schoolName(e.getKey()).getString()))
                .forEach(entry -> {
                    // One group key is shared by a heading and its scrolls, so the panel can fold
                    // them together. For example, rank 2 with no school gives "2:other".
                    String group = rank + ":" + (entry.getKey() == null ? "other" : entry.getKey().getId());
                    // The heading's count is the number of spells in that school at this rank.
                    rows.add(ScrollForgeUnlocks.Entry.heading(schoolName(entry.getKey()),
                            group, entry.getValue().size()));
                    entry.getValue().stream()
                            .sorted(Comparator.comparing((AbstractSpell s) ->
                                    Component.m_237115_(s.getComponentId()).getString()))
                            .forEach(spell -> rows.add(ScrollForgeUnlocks.Entry.scroll(
                                    scrollOf(spell), Component.m_237115_(spell.getComponentId()), group)));
                });
        return rows;
    }

    /**
     * A null school gets a translated label drawn in gray, and that label is also what it sorts
     * by.
     */
    private static Component schoolName(SchoolType school) {
        return school == null
                ? Component.m_237115_("ftbquests.task.abyssalascentcore.craft_scroll_forge.other_school")
                        .m_130940_(ChatFormatting.GRAY)
                : school.getDisplayName();
    }

    /**
     * Builds a fresh scroll item holding the spell at level 1.
     */
    private static ItemStack scrollOf(AbstractSpell spell) {
        ItemStack scroll = new ItemStack((ItemLike) ItemRegistry.SCROLL.get());
        ISpellContainer.createScrollContainer(spell, 1, scroll);
        return scroll;
    }
}
