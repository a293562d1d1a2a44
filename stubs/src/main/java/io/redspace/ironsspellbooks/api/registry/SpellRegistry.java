// Stand-in for Iron's Spellbooks' SpellRegistry: the spells by id; unknown ids give the "none" spell.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry {
    private static final Map<ResourceLocation, AbstractSpell> SPELLS = new LinkedHashMap<>();

    private static final AbstractSpell NONE = new AbstractSpell() {
        private final ResourceLocation id = new ResourceLocation("irons_spellbooks", "none");

        @Override
        public ResourceLocation getSpellResource() {
            return id;
        }

        @Override
        public SchoolType getSchoolType() {
            return null;
        }
    };

    private SpellRegistry() {}

    public static <T extends AbstractSpell> T register(T spell) {
        SPELLS.put(spell.getSpellResource(), spell);
        return spell;
    }

    public static AbstractSpell none() {
        return NONE;
    }

    public static AbstractSpell getSpell(ResourceLocation id) {
        return SPELLS.getOrDefault(id, NONE);
    }

    public static AbstractSpell getSpell(String id) {
        return getSpell(new ResourceLocation(id));
    }

    public static List<AbstractSpell> getEnabledSpells() {
        List<AbstractSpell> enabled = new ArrayList<>();
        for (AbstractSpell spell : SPELLS.values()) if (spell.isEnabled()) enabled.add(spell);
        return enabled;
    }
}
