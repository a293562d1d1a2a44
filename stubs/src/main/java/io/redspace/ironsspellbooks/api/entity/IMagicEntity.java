// Stand-in for Iron's Spellbooks' IMagicEntity: a mob that casts spells itself.
package io.redspace.ironsspellbooks.api.entity;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

public interface IMagicEntity {
    void initiateCastSpell(AbstractSpell spell, int spellLevel);
}
