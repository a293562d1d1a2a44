/*
 * Casts one randomly drawn enabled Iron's Spellbooks spell for the stress round, filters it by
 * mode, and returns its id so the caller can count it.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel.levels;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Picks and casts a random spell for the stress test's spell round. Kept apart from {@link LevelStress} so the
 * Iron's Spellbooks classes are only loaded when that mod is present.
 */
final class LevelStressSpells {

    /** Spells left out unless every spell is asked for. */
    private static final Set<String> DANGEROUS = Set.of(
            "irons_spellbooks:pocket_dimension", "irons_spellbooks:portal", "irons_spellbooks:touch_dig",
            "irons_spellbooks:earthquake", "irons_spellbooks:recall");

    private LevelStressSpells() {
    }

    /**
     * Draws one random enabled spell and casts it from {@code caster} at a random level up to its maximum.
     * Unless {@code everything} is set, spells from other mods and the dangerous ones are not cast. Returns the
     * cast spell's id, or null when the drawn spell was not cast.
     */
    static String cast(ServerLevel level, ServerPlayer caster, boolean everything) {
        List<AbstractSpell> spells = SpellRegistry.getEnabledSpells();
        // The draw is uniform over all enabled spells before filtering. In restricted mode a
        // filtered draw returns null instead of drawing again, and with no enabled spells nextInt
        // throws, which the caller's attempt records.
        AbstractSpell spell = spells.get(ThreadLocalRandom.current().nextInt(spells.size()));
        String id = spell.getSpellId();
        if (!everything && (DANGEROUS.contains(id) || !id.startsWith("irons_spellbooks:"))) {
            return null;
        }
        // Level is uniform in 1..max, and the bound is clamped to at least 1: max 5 gives 1 +
        // nextInt(5), that is 1..5, and max 0 gives 1.
        int spellLevel = 1 + ThreadLocalRandom.current().nextInt(Math.max(1, spell.getMaxLevel()));
        // What this call returns is not checked, so the id is returned once a cast has been
        // attempted.
        spell.attemptInitiateCast(ItemStack.f_41583_, spellLevel, level, caster,
                CastSource.COMMAND, false, "stress");
        return id;
    }
}
