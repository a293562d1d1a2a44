// Stand-in for Iron's Spellbooks' CastSource: where a cast comes from (spell book, scroll, command...).
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK, SCROLL, SWORD, MOB, COMMAND, NONE;

    /** Casts from a spell book or sword spend mana; scrolls, mobs and commands do not. */
    public boolean consumesMana() {
        return this == SPELLBOOK || this == SWORD;
    }
}
