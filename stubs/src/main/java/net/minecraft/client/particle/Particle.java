// Stand-in for Minecraft's Particle: a moving point in a client level with colour, age and lifetime.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double f_107212_, f_107213_, f_107214_;
    protected double xd, yd, zd;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float friction = 0.98F;
    protected float gravity;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (level.f_46441_.m_188501_() * 0.9F + 0.1F));
    }

    /**
     * Keeps the velocity as given; Minecraft adds random spread and rescales it.
     */
    public Particle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        this(level, x, y, z);
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
    }

    private net.minecraft.world.phys.AABB bb = new net.minecraft.world.phys.AABB(0, 0, 0, 0, 0, 0);
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;

    public void setPos(double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        float w = bbWidth / 2.0F;
        this.bb = new net.minecraft.world.phys.AABB(x - w, y, z - w, x + w, y + bbHeight, z + w);
    }

    public net.minecraft.world.phys.AABB m_107277_() { return bb; }

    public void tick() {
        xo = f_107212_;
        yo = f_107213_;
        zo = f_107214_;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        // Moves with no block collision, whatever hasPhysics says; Minecraft's move stops at
        // blocks.
        setPos(f_107212_ + xd, f_107213_ + yd, f_107214_ + zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    /**
     * Always 0 here; Minecraft reads the level's light at the particle.
     */
    protected int getLightColor(float partialTick) { return 0; }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }
}
