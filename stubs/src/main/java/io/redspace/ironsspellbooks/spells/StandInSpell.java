// Stand-in for a spell class of Iron's Spellbooks (and of the mods that add spells to it): a spell with its id, school and level range; its cast has no effect of its own.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.resources.ResourceLocation;

public class StandInSpell extends AbstractSpell {
    private final ResourceLocation id;
    private final SchoolType school;

    public StandInSpell(ResourceLocation id, SchoolType school, int maxLevel) {
        this.id = id;
        this.school = school;
        this.maxLevel = maxLevel;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return id;
    }

    @Override
    public SchoolType getSchoolType() {
        return school;
    }
}
