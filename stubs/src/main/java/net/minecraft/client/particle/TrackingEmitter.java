// Stand-in for Minecraft's TrackingEmitter: emits particles around an entity for a while.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public class TrackingEmitter extends Particle {
    private final Entity entity;

    /**
     * Takes no particle options and emits nothing, unlike Minecraft's, which spawns particles.
     */
    public TrackingEmitter(ClientLevel level, Entity entity, int lifetime) {
        super(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        this.entity = entity;
        this.lifetime = lifetime;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {}

    @Override
    public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_OPAQUE; }
}
