// Stand-in for Minecraft's DamageSources: makes damage sources from the level's damage type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.m_175515_(Registries.f_268580_);
    }

    public DamageSource m_268998_(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(damageTypes.m_246971_(key), direct, causing);
    }

    private static ResourceKey<DamageType> vanilla(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }

    public DamageSource m_269333_(LivingEntity attacker) { return m_268998_(vanilla("mob_attack"), attacker, attacker); }
    public DamageSource m_269075_(Player attacker) { return m_268998_(vanilla("player_attack"), attacker, attacker); }
}
