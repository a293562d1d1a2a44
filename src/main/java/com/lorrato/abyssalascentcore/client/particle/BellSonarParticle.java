/*
 * Spawns and draws a flat square sprite that moves 0.8 blocks per tick along the velocity given at
 * spawn. Its half-width grows from 0.4 to 2.2 over 15 ticks, green and blue decay so it drifts
 * toward red, and it fades out from tick 8. The Provider passes the spawn call's dx, dy, dz in as
 * the travel direction and picks a sprite. The constructor builds a fixed basis once, and render
 * uses that basis every frame to place the quad's corners at the position interpolated between
 * ticks.
 */
package com.lorrato.abyssalascentcore.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * A ring pulse that travels along the direction it was spawned with,
 * growing as it goes and fading out over the second half of its life.
 */
public class BellSonarParticle extends TextureSheetParticle {

    /**
     * Ticks before removal; it is also the divisor of the alpha fade and, through lifetime, of the
     * radius growth.
     */
    private static final int   LIFETIME = 15;
    private static final double SPEED   = 0.8;
    /**
     * Half-widths of the quad at age 0 and at the end of life; render interpolates between them by
     * age over lifetime.
     */
    private static final float MIN_RADIUS = 0.4F;
    private static final float MAX_RADIUS = 2.2F;

    // Travel axis plus two perpendiculars spanning the plane the ring
    // quad is drawn in, so the ring always faces along its travel axis.
    private final Vec3 direction;
    private final Vec3 across;
    private final Vec3 up;

    protected BellSonarParticle(ClientLevel level, double x, double y, double z, Vec3 direction) {
        super(level, x, y, z, 0.0, 0.0, 0.0);
        // A velocity with squared length under 1e-6 gives no usable axis, so it falls back to +Z;
        // otherwise only the direction is kept, and the speed always comes from SPEED.
        this.direction = direction.m_82556_() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : direction.m_82541_();

        // Any vector that isn't (nearly) parallel to the travel axis
        // works as the seed for the basis — fall back to world-X when
        // the ray happens to be near vertical.
        Vec3 seed = Math.abs(this.direction.f_82480_) > 0.99 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        // With direction (0,0,1) and seed (0,1,0), across = (0,0,1)×(0,1,0) = (-1,0,0) and up =
        // across×direction = (0,1,0), two unit vectors perpendicular to each other and to the
        // axis.
        this.across = this.direction.m_82537_(seed).m_82541_();
        this.up     = across.m_82537_(this.direction).m_82541_();

        this.lifetime    = LIFETIME;
        // Physics is off and the velocity is zeroed because tick moves the particle itself with
        // setPos.
        this.hasPhysics  = false;
        this.xd          = 0.0;
        this.yd          = 0.0;
        this.zd          = 0.0;
        this.rCol        = 1.0F;
        this.gCol        = 1.0F;
        this.bCol        = 1.0F;
    }

    @Override
    public void tick() {
        // The previous position is saved before moving so render can interpolate between it and
        // the new one.
        this.xo = this.f_107212_;
        this.yo = this.f_107213_;
        this.zo = this.f_107214_;

        // age is compared before it is incremented, so removal happens on the tick after age
        // reaches 15.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // Drift outward along the facing direction.
        this.setPos(this.f_107212_ + direction.f_82479_ * SPEED, this.f_107213_ + direction.f_82480_ * SPEED, this.f_107214_ + direction.f_82481_ * SPEED);
        // Red stays at 1 while green and blue lose 10% per tick, ending near 0.9^15 ≈ 0.21.
        this.gCol -= this.gCol * 0.1F;
        this.bCol -= this.bCol * 0.1F;

        // Hold full alpha for the first half of the lifetime, then fade out.
        int fadeStart = 7;
        // age is already incremented here; at age 11, alpha = 1 - (11-7)/(15-7) = 0.5, and ages up
        // to 7 keep alpha 1.
        this.alpha = this.age > fadeStart ? Mth.m_14036_(1.0F - (float) (this.age - fadeStart) / (LIFETIME - fadeStart), 0.0F, 1.0F) : 1.0F;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();

        double px = Mth.m_14139_(partialTick, this.xo, this.f_107212_) - cam.f_82479_;
        double py = Mth.m_14139_(partialTick, this.yo, this.f_107213_) - cam.f_82480_;
        double pz = Mth.m_14139_(partialTick, this.zo, this.f_107214_) - cam.f_82481_;

        // At age 7 with partialTick 0.5, t = 7.5/15 = 0.5, so radius = 0.4 + 0.5 × 1.8 = 1.3.
        float radius = Mth.m_14179_((this.age + partialTick) / this.lifetime, MIN_RADIUS, MAX_RADIUS);
        int light = this.getLightColor(partialTick);

        float u0 = this.getU0(), u1 = this.getU1();
        float v0 = this.getV0(), v1 = this.getV1();

        double[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        float[][] uvs      = {{u1, v1}, {u1, v0}, {u0, v0}, {u0, v1}};

        // Draw the quad twice with opposite winding so it shows from both sides.
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 4; i++) {
                // Reversing the index on the second pass flips the winding, and each corner keeps
                // its own UV.
                int idx = side == 0 ? i : 3 - i;
                double a = corners[idx][0] * radius;
                double b = corners[idx][1] * radius;

                // Offsets lie in the across/up plane, so the quad stays perpendicular to the
                // travel axis instead of turning to face the camera.
                double x = px + across.f_82479_ * a + up.f_82479_ * b;
                double y = py + across.f_82480_ * a + up.f_82480_ * b;
                double z = pz + across.f_82481_ * a + up.f_82481_ * b;

                buffer.m_5483_(x, y, z)
                        .m_7421_(uvs[idx][0], uvs[idx][1])
                        .m_85950_(this.rCol, this.gCol, this.bCol, this.alpha)
                        .uv2(light)
                        .m_5752_();
            }
        }
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Packed light 240 is block light 15 with sky light 0, so the ring is drawn at full
        // brightness in any surroundings.
        return 240;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent sheet so the alpha fade is blended rather than cut off.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            // The spawn velocity arguments only set the travel direction; their magnitude is lost
            // to normalization.
            BellSonarParticle particle = new BellSonarParticle(level, x, y, z, new Vec3(dx, dy, dz));
            particle.pickSprite(this.sprites);
            return particle;
        }
    }
}
