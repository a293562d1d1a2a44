// Stand-in for Minecraft's BuiltInRegistries: the shared registries, one per registry key, filled at registration.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** The registry of registries: every registry made by {@link #registry} is entered here under its key. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Registry<Registry<?>> f_257047_ =
            new MappedRegistry<>((ResourceKey) ResourceKey.m_135788_(new ResourceLocation("root")));

    /**
     * The one registry for a key, made on first use. Forge's registries and the data-driven registries of
     * the stand-in host read and fill these same maps.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        Registry<?> existing = f_257047_.m_7745_(key.m_135782_());
        if (existing != null) return (Registry<T>) existing;
        MappedRegistry<T> made = new MappedRegistry<>(key);
        f_257047_.register((ResourceKey) ResourceKey.m_135785_((ResourceKey) f_257047_.m_123023_(), key.m_135782_()), made);
        return made;
    }

    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = registry(Registries.f_256747_);
    public static final Registry<net.minecraft.world.item.Item> f_257033_ = registry(Registries.f_256913_);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = registry(Registries.f_256939_);
    public static final Registry<net.minecraft.sounds.SoundEvent> f_256894_ = registry(Registries.SOUND_EVENT);
    public static final Registry<net.minecraft.world.effect.MobEffect> f_256974_ = registry(Registries.MOB_EFFECT);
    public static final Registry<net.minecraft.world.level.material.Fluid> f_257020_ = registry(Registries.f_256808_);
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> f_257049_ = registry(Registries.f_256922_);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> f_257034_ = registry(Registries.f_256890_);
}
