// Stand-in for Minecraft's ParticleOptions: what a particle to spawn looks like.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
