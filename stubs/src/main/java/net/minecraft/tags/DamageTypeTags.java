// Stand-in for Minecraft's DamageTypeTags: the vanilla damage type tags the mod checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    TagKey<DamageType> f_268415_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "is_explosion"));
    TagKey<DamageType> f_268549_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "is_fall"));
    TagKey<DamageType> f_268738_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_invulnerability"));
}
