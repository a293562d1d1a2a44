// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod spawns (named here by their field ids).
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.m_122961_(BuiltInRegistries.f_257034_, new ResourceLocation("minecraft", name), type);
    }

    /**
     * These are registered under ids such as minecraft:particle_123744, not under Minecraft's own
     * particle names, so a lookup by a vanilla particle name finds none of them.
     */
    public static final SimpleParticleType f_123744_ = register("particle_123744", new SimpleParticleType(false));
    public static final SimpleParticleType f_123748_ = register("particle_123748", new SimpleParticleType(false));
    public static final SimpleParticleType f_123755_ = register("particle_123755", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = register("particle_123762", new SimpleParticleType(false));
    public static final SimpleParticleType f_123783_ = register("particle_123783", new SimpleParticleType(false));
    public static final SimpleParticleType f_123790_ = register("particle_123790", new SimpleParticleType(false));
    public static final SimpleParticleType f_123792_ = register("particle_123792", new SimpleParticleType(false));
    public static final SimpleParticleType f_123796_ = register("particle_123796", new SimpleParticleType(false));
    public static final ParticleType<DustParticleOptions> f_123811_ = register("dust", new ParticleType<DustParticleOptions>(false) {});
}
