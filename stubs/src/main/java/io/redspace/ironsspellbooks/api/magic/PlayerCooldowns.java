// Stand-in for Iron's Spellbooks' PlayerCooldowns: ticks left before each spell may be cast again.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.HashMap;
import java.util.Map;

public class PlayerCooldowns {
    private final Map<String, Integer> remaining = new HashMap<>();

    public void addCooldown(AbstractSpell spell, int ticks) {
        if (ticks > 0) remaining.put(spell.getSpellId(), ticks);
    }

    public boolean isOnCooldown(AbstractSpell spell) {
        return remaining.getOrDefault(spell.getSpellId(), 0) > 0;
    }

    public int getRemaining(AbstractSpell spell) {
        return remaining.getOrDefault(spell.getSpellId(), 0);
    }

    /** Counts every cooldown down by the given ticks, dropping the finished ones. */
    public void tick(int ticks) {
        remaining.replaceAll((id, left) -> left - ticks);
        remaining.values().removeIf(left -> left <= 0);
    }
}
