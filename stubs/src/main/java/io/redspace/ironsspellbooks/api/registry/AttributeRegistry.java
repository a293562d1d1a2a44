// Stand-in for Iron's Spellbooks' AttributeRegistry: the mod's attributes (max mana).
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AttributeRegistry {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "irons_spellbooks");

    /**
     * Only max mana is registered here; Iron's Spellbooks also adds spell power, cooldown
     * reduction and more.
     */
    public static final RegistryObject<Attribute> MAX_MANA = ATTRIBUTES.register("max_mana",
            () -> new RangedAttribute("attribute.irons_spellbooks.max_mana", 100.0D, 0.0D, 1000000.0D));

    private AttributeRegistry() {}

    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
    }
}
