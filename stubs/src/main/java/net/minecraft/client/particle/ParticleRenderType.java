// Stand-in for Minecraft's ParticleRenderType: how a group of particles is drawn.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType() {
        @Override public String toString() { return "PARTICLE_SHEET_OPAQUE"; }
    };
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType() {
        @Override public String toString() { return "PARTICLE_SHEET_TRANSLUCENT"; }
    };
}
