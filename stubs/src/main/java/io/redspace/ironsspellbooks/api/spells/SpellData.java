// Stand-in for Iron's Spellbooks' SpellData: a spell at a level, as held in a container.
package io.redspace.ironsspellbooks.api.spells;

public record SpellData(AbstractSpell spell, int level) {
    public AbstractSpell getSpell() { return spell; }
    public int getLevel() { return level; }
}
