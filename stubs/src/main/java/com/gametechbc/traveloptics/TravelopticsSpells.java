// Stand-in for Travel Optics' spell registry: the spells the mod adds to Iron's Spellbooks' spell registry that the code casts by id.
package com.gametechbc.traveloptics;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.spells.StandInSpell;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class TravelopticsSpells {
    public static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "traveloptics");

    public static final RegistryObject<AbstractSpell> EXTINCTION = spell("extinction", SchoolRegistry.FIRE);
    public static final RegistryObject<AbstractSpell> ANNIHILATION = spell("annihilation", SchoolRegistry.FIRE);
    public static final RegistryObject<AbstractSpell> NOCTURNAL_SWARM = spell("nocturnal_swarm", SchoolRegistry.ENDER);
    public static final RegistryObject<AbstractSpell> EEK = spell("eek", SchoolRegistry.ENDER);

    private TravelopticsSpells() {}

    private static RegistryObject<AbstractSpell> spell(String name, SchoolType school) {
        return SPELLS.register(name, () -> new StandInSpell(new ResourceLocation("traveloptics", name), school, 3));
    }
}
