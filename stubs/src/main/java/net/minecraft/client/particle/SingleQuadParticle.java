// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one camera-facing quad.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
    }

    /**
     * Draws nothing; Minecraft's emits a camera-facing quad of quadSize.
     */
    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {}

    protected abstract float getU0();
    protected abstract float getU1();
    protected abstract float getV0();
    protected abstract float getV1();
}
