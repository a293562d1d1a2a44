package com.lorrato.abyssalascentcore.client.entity.hullbreaker;

import com.github.alexmodguy.alexscaves.client.model.HullbreakerModel;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.lorrato.abyssalascentcore.client.config.HullbreakerGlowConfig;
import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerSize;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Draws a hullbreaker from far away: a stand-in creature, posed like the real
 * one, drawn as a dim silhouette and as its pulsing glow.
 *
 * <p>When the real creature's pose was seen last, the stand-in eases out of it.
 * When the stand-in can't be posed from its own swimming, its spine is waved
 * by hand instead.
 */
final class HullbreakerFarGlow {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The creature's full texture. */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("alexscaves", "textures/entity/hullbreaker.png");
    /**
     * The glow texture, drawn full-bright over the silhouette.
     */
    private static final ResourceLocation TEXTURE_GLOW =
            new ResourceLocation("alexscaves", "textures/entity/hullbreaker_glow.png");

    /** The glow's lowest brightness, and how fast its pulse cycles. */
    private static final float PULSE_LOW = 0.6f;
    private static final float PULSE_SCALE = 0.2f;
    /** How much the pulse advances per tick for each interest level. */
    private static final float PULSE_PER_INTEREST = 0.45f;
    static final float SWIM_AMOUNT = 0.35f;
    /**
     * age * 0.2 is the straight pose's limb-swing position.
     */
    private static final float SWIM_RATE = 0.2f;
    /**
     * Radians of wave phase per unit of age.
     */
    private static final float WAVE_RATE = 0.3f;
    /**
     * Phase delay added per segment, so the wave travels down the chain; also reused as the
     * body-pitch factor in straight().
     */
    private static final float WAVE_LAG = 0.75f;
    /**
     * Peak yaw in radians for BODY2, TAIL, TAIL2 and TAIL3, growing towards the tail end.
     */
    private static final float[] WAVE_YAW = {0.1f, 0.17f, 0.25f, 0.34f};
    /**
     * Share of each segment's yaw amplitude also applied as pitch.
     */
    private static final float WAVE_PITCH = 0.35f;
    /**
     * Peak counter-yaw of the head.
     */
    private static final float NECK_YAW = 0.06f;
    /** The speed at which the far spine swings fully. */
    private static final double FULL_SPEED = 0.25d;
    /** The spine's share of its swing while hanging in the water. */
    private static final float IDLE_SWING = 0.5f;

    /**
     * Indices into the order model.getAllParts() yields, cached in parts; they hold only while
     * that order holds.
     */
    private static final int BODY = 1;
    private static final int BODY2 = 2;
    private static final int TAIL = 3;
    private static final int HEAD = 4;
    private static final int TAIL2 = 6;
    private static final int TAIL3 = 7;

    /** One stand-in per creature id, dropped when the level changes. */
    private static final Map<Integer, Far> FAR = new HashMap<>();

    /**
     * The real creatures' segment chains as last read, to seed a new
     * stand-in's pulse.
     */
    private static final Map<Integer, HullbreakerReflect.Chain> REAL = new HashMap<>();

    /** Each real creature's interest level, as last read. */
    private static final Map<Integer, Integer> REAL_INTEREST = new HashMap<>();

    /** The level the stand-ins belong to; a new level voids every one of them. */
    private static ClientLevel level;

    /** The model the stand-ins are drawn with. */
    private static HullbreakerModel model;
    /**
     * The model's parts, listed on the first straight pose and reused, since the model never
     * changes.
     */
    private static List<AdvancedModelBox> parts;

    private HullbreakerFarGlow() {
    }

    /** Records a real hullbreaker's segment chain and interest level. */
    static void remember(Entity entity) {
        if (!HullbreakerReflect.ready(entity.getClass())) {
            return;
        }
        try {
            REAL.put(entity.m_19879_(), HullbreakerReflect.chain(entity));
            if (entity instanceof HullbreakerEntity creature) {
                REAL_INTEREST.put(entity.m_19879_(), creature.getInterestLevel());
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A failed read is logged at debug level only, and the previous readings stay in
            // place.
            LOGGER.debug("Could not read a hullbreaker's yaw record", e);
        }
    }

    /**
     * The last far pose drawn for a creature, or null, so a handoff can ease
     * out of wherever the last far frame left the part boxes.
     */
    static float[] lastPose(int entityId) {
        Far far = FAR.get(entityId);
        return far == null ? null : far.lastPose;
    }

    /** Forgets one creature's stand-in and its recorded readings. */
    static void forget(int entityId) {
        FAR.remove(entityId);
        REAL.remove(entityId);
        REAL_INTEREST.remove(entityId);
    }

    /**
     * The stand-in's segment yaws and pointer, with its glow pulse; null when
     * there is no stand-in or it can't be read.
     */
    static HullbreakerReflect.Chain farChain(int entityId) {
        Far far = FAR.get(entityId);
        if (far == null) {
            return null;
        }
        try {
            HullbreakerReflect.Chain gotten = HullbreakerReflect.chain(far.creature);
            return new HullbreakerReflect.Chain(gotten.yaws(), gotten.pointer(), far.pulse);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Draws a stand-in for a creature: its silhouette, scaled by {@code body},
     * and its pulsing glow, scaled by {@code glow}. Each half is skipped when
     * its strength is zero, and nothing is drawn when both are.
     */
    static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers, int entityId,
                     long gameTick, double x, double y, double z, double dx, double dy, double dz,
                     float yaw, float glow, float body, float age, double speed, float pitch,
                     int light) {
        if (glow <= 0f && body <= 0f) {
            return;
        }
        if (model == null) {
            model = new HullbreakerModel();
        }
        // Null when there is no client level or the registered type can't make a
        // HullbreakerEntity.
        Far far = far(entityId, x, y, z, yaw, pitch, age);
        if (far == null) {
            return;
        }
        // Marks that a stand-in, not a real creature, is being posed.
        HullbreakerPose.farDrawing = true;
        try {
            pose(far, gameTick, x, y, z, yaw, pitch, age, speed);
        } finally {
            HullbreakerPose.farDrawing = false;
        }
        if (far.easeFrom != null) {
            // With five ease ticks and age three past easeStart, progress is 0.6.
            float progress = HullbreakerGlowDim.progress(age, far.easeStart);
            if (progress >= 1f) {
                far.easeFrom = null;
            } else {
                // Mixes the captured real pose into the posed model according to progress; it runs
                // after pose(), whose setupAnim would otherwise overwrite it.
                HullbreakerPose.blend(model, far.easeFrom, progress);
            }
        }
        // Captured after blending, so a later handoff eases from what was actually on screen.
        far.lastPose = HullbreakerPose.capture(model);
        pose.m_85836_();
        pose.m_85837_(dx, dy, dz);
        // The creature's render transform: doubled in size, turned to its yaw,
        // flipped into model space.
        pose.m_85841_(2f, 2f, 2f);
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        pose.m_85841_(-1f, -1f, 1f);
        // Applied after the flip, the same offset vanilla living-entity renderers use to stand the
        // model on its feet.
        pose.m_252880_(0f, -1.501f, 0f);
        if (body > 0f) {
            // The shade is used for red, green and blue at alpha 1; a brightness of 0.5 with body
            // 0.4 gives 0.2.
            float shade = (float) HullbreakerGlowConfig.silhouetteBrightness() * body;
            RenderType type = HullbreakerGlowTypes.silhouette(TEXTURE);
            model.m_7695_(pose, buffers.m_6299_(type), light,
                    OverlayTexture.f_118083_, shade, shade, shade, 1f);
            // Flushed at once so the silhouette's batch is drawn before the glow's.
            buffers.m_109912_(type);
        }
        if (glow > 0f) {
            // Maps the sine into 0 to 1; at sin 0 alpha is 0.5 and strength is 0.8 times glow, so
            // strength ranges from 0.6 to 1 times glow.
            float alpha = (float) ((Math.sin(far.pulse * PULSE_SCALE) + 1d) * 0.5d);
            float strength = (PULSE_LOW + (1f - PULSE_LOW) * alpha) * glow;
            // Drawn twice over.
            RenderType type = HullbreakerGlowTypes.glow(TEXTURE_GLOW);
            VertexConsumer consumer = buffers.m_6299_(type);
            // Full-bright light, so the glow ignores the light level passed in.
            model.m_7695_(pose, consumer, LightTexture.FULL_BRIGHT,
                    OverlayTexture.f_118083_, 1f, 1f, 1f, strength);
            model.m_7695_(pose, consumer, LightTexture.FULL_BRIGHT,
                    OverlayTexture.f_118083_, 1f, 1f, 1f, strength);
            buffers.m_109912_(type);
        }
        pose.m_85849_();
    }

    /**
     * Gets or lazily creates a creature's stand-in; all stand-ins are dropped
     * when the level changes.
     */
    private static Far far(int entityId, double x, double y, double z, float yaw, float pitch,
                           float age) {
        ClientLevel now = Minecraft.m_91087_().f_91073_;
        if (now == null) {
            return null;
        }
        // A new level clears every map and HullbreakerPose's state, so ids from the old level
        // never reach creatures in the new one.
        if (now != level) {
            FAR.clear();
            REAL.clear();
            REAL_INTEREST.clear();
            HullbreakerPose.clear();
            level = now;
        }
        Far far = FAR.get(entityId);
        if (far != null) {
            return far;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(HullbreakerSize.HULLBREAKER);
        // If the type is missing or makes something else, nothing is stored and the next frame
        // tries again.
        if (type != null && type.m_20615_(now) instanceof HullbreakerEntity made) {
            far = new Far(made);
            // Ease out of the real creature's last pose, when easing is on.
            far.easeFrom = HullbreakerGlowConfig.easeTicks() > 0
                    ? HullbreakerPose.lastReal(entityId) : null;
            // The age at creation, from which progress() measures the ease.
            far.easeStart = age;
            FAR.put(entityId, far);
            if (HullbreakerReflect.ready(made.getClass())) {
                try {
                    place(made, x, y, z, yaw, pitch, age);
                    HullbreakerReflect.Chain chain = REAL.get(entityId);
                    if (chain != null) {
                        // The pulse continues from the last reading of the real creature instead
                        // of starting at zero.
                        far.pulse = chain.pulse();
                    }
                    Integer interest = REAL_INTEREST.get(entityId);
                    if (interest != null) {
                        far.interest = interest;
                    }
                    HullbreakerReflect.placePieces(made);
                    // Twice, deliberately.
                    HullbreakerReflect.placePieces(made);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    LOGGER.warn("Could not set up a hullbreaker's stand-in", e);
                }
            }
        }
        return far;
    }

    /** Moves the stand-in to the given position, facing and age. */
    private static void place(HullbreakerEntity creature, double x, double y, double z, float yaw,
                              float pitch, float age) throws ReflectiveOperationException {
        // The old position is copied before the move, so the entity's previous position holds the
        // last spot and its body rotation does the same.
        creature.f_19854_ = creature.m_20185_();
        creature.f_19855_ = creature.m_20186_();
        creature.f_19856_ = creature.m_20189_();
        creature.m_6034_(x, y, z);
        creature.f_20884_ = creature.f_20883_;
        creature.f_20883_ = yaw;
        // Both are set to the same yaw as the body.
        creature.f_20885_ = yaw;
        creature.f_20886_ = yaw;
        // Whole ticks of age, never negative; pose() uses the remainder as the frame fraction, so
        // an age of 12.7 stores 12 and gives 0.7.
        creature.f_19797_ = Math.max(0, (int) Math.floor(age));
        HullbreakerReflect.setPitch(creature, pitch);
    }

    /**
     * Poses the stand-in from its own swimming, re-seated once per game tick.
     * Falls back to a straight pose when reflection isn't ready or fails.
     */
    private static void pose(Far far, long gameTick, double x, double y, double z, float yaw,
                             float pitch, float age, double speed) {
        if (HullbreakerReflect.ready(far.creature.getClass())) {
            try {
                if (far.tick != gameTick) {
                    far.tick = gameTick;
                    place(far.creature, x, y, z, yaw, pitch, age);
                    // Advanced with SWIM_AMOUNT and 0.4 once per game tick, alongside the
                    // position.
                    far.creature.f_267362_.m_267566_(SWIM_AMOUNT, 0.4f);
                    // The glow pulse advances faster the more interested the creature is.
                    far.pulse += far.interest * PULSE_PER_INTEREST;
                    HullbreakerReflect.placePieces(far.creature);
                }
                // The fraction of the current tick, clamped to 0 to 1, fed to both readings below.
                float frame = Mth.m_14036_(age - far.creature.f_19797_, 0f, 1f);
                // Undoes the straightening that straight() may have left on the shared model.
                model.straighten = false;
                // The second reading is capped at 1 before it reaches setupAnim.
                model.m_6973_(far.creature, far.creature.f_267362_.m_267590_(frame),
                        Math.min(1f, far.creature.f_267362_.m_267711_(frame)), age, 0f, 0f);
                return;
            } catch (ReflectiveOperationException | RuntimeException e) {
                // The failure is logged and this frame falls through to the straight pose.
                LOGGER.warn("Could not pose a hullbreaker from its stand-in; drawing it straight", e);
            }
        }
        straight(far, age, speed, pitch);
    }

    /**
     * Fallback pose: the model straightened, then BODY2, TAIL, TAIL2 and TAIL3
     * waved by speed, the head yawed a little against them, and the body
     * pitched. The waves are added on top of the straightened pose.
     */
    private static void straight(Far far, float age, double speed, float pitch) {
        model.straighten = true;
        // The straightened base that the waves below are added onto.
        model.m_6973_(far.creature, age * SWIM_RATE, SWIM_AMOUNT, age, 0f, 0f);
        // parts is built once from the shared model, so the indices stay valid across calls.
        if (parts == null) {
            parts = new ArrayList<>();
            model.getAllParts().forEach(parts::add);
        }
        float swing = IDLE_SWING + IDLE_SWING * (float) Mth.m_14008_(speed / FULL_SPEED, 0d, 1d);
        float phase = age * WAVE_RATE;
        int[] chain = {BODY2, TAIL, TAIL2, TAIL3};
        for (int i = 0; i < chain.length; i++) {
            AdvancedModelBox segment = parts.get(chain[i]);
            // Yaw follows the sine and pitch the cosine, a quarter period apart; each segment lags
            // 0.75 rad, and TAIL3 peaks at 0.34 * swing yaw and 0.119 * swing pitch.
            segment.rotateAngleY += WAVE_YAW[i] * swing * Mth.m_14031_(phase - WAVE_LAG * i);
            segment.rotateAngleX += (WAVE_PITCH * WAVE_YAW[i]) * swing * Mth.m_14089_(phase - WAVE_LAG * i);
        }
        AdvancedModelBox box = parts.get(HEAD);
        // The head turns against the wave, running 0.75 rad ahead of the first segment.
        box.rotateAngleY -= NECK_YAW * swing * Mth.m_14031_(phase + WAVE_LAG);
        box = parts.get(BODY);
        // The pitch is converted from degrees and scaled by 0.75: 20 degrees gives about 0.26 rad.
        box.rotateAngleX += (float) Math.toRadians(pitch) * WAVE_LAG;
    }

    /** One distant hullbreaker's stand-in. */
    private static final class Far {

        final HullbreakerEntity creature;
        /**
         * Long.MIN_VALUE never matches a real game tick, which forces the first placement.
         */
        long tick = Long.MIN_VALUE;
        /** The real creature's last pose on screen, easing the handoff; null when no easing applies. */
        float[] easeFrom;
        float easeStart;
        /** The far frame's pose, captured for the next handoff to ease out of. */
        float[] lastPose;

        /** The glow pulse, advanced each game tick by the interest level. */
        float pulse;
        /** The creature's interest level, for the pulse's speed. */
        int interest;

        Far(HullbreakerEntity creature) {
            this.creature = creature;
        }
    }
}
