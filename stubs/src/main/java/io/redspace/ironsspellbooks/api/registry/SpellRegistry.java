// Stand-in for Iron's Spellbooks' SpellRegistry: the spell registry (Iron's own spells and those other mods add) by id; unknown ids give the "none" spell.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.spells.StandInSpell;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.registries.RegistryObject;

public final class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "spells"));
    /**
     * Only blood slash is registered here, while Iron's Spellbooks registers each of its many
     * spells, so a lookup of any of its other spell ids falls back to the none spell in this stub.
     */
    public static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SPELL_REGISTRY_KEY, "irons_spellbooks");

    /** The mod's own spells the code casts by id. */
    public static final RegistryObject<AbstractSpell> BLOOD_SLASH = SPELLS.register("blood_slash",
            () -> new StandInSpell(new ResourceLocation("irons_spellbooks", "blood_slash"), SchoolRegistry.BLOOD, 5));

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

    private static IForgeRegistry<AbstractSpell> registry() {
        return RegistryManager.ACTIVE.getRegistry(SPELL_REGISTRY_KEY);
    }

    public static AbstractSpell none() {
        return NONE;
    }

    public static AbstractSpell getSpell(ResourceLocation id) {
        AbstractSpell spell = registry().getValue(id);
        return spell == null ? NONE : spell;
    }

    public static AbstractSpell getSpell(String id) {
        return getSpell(new ResourceLocation(id));
    }

    public static List<AbstractSpell> getEnabledSpells() {
        List<AbstractSpell> enabled = new ArrayList<>();
        for (AbstractSpell spell : registry().getValues()) if (spell.isEnabled()) enabled.add(spell);
        return enabled;
    }
}
