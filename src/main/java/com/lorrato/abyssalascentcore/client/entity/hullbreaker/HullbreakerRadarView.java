/*
 * Keeps one HullbreakerTrack per entity id, fed by the server's position reports through update.
 * Each frame after translucent blocks, onRender steps every track and retires stale or finished
 * ones. It crossfades each track from the far version to the real creature once that creature is
 * loaded and its position passes the renderer check. It then draws what remains: red boxes, the
 * far glow and silhouette through HullbreakerFarGlow, or both. realShare and farState read the
 * same map, telling the real renderer how much of the model to draw and giving HullbreakerHandover
 * the far state when a creature joins. The arrays passed to update are parallel, with three
 * doubles of position per id.
 */
package com.lorrato.abyssalascentcore.client.entity.hullbreaker;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.DeepSeaEffects;
import com.lorrato.abyssalascentcore.client.config.HullbreakerGlowConfig;
import com.lorrato.abyssalascentcore.client.helper.AfterShaderPack;
import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerSize;
import com.lorrato.abyssalascentcore.debug.DarkWaterToggle;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the hullbreakers the server reports, including those beyond the
 * client's tracking range.
 *
 * <p>They are drawn as small red dots while {@link DarkWaterToggle#disabled()}
 * holds, and, where the far glow is configured on, the level is deep sea and
 * Alex's Caves is present, as their far version ({@link HullbreakerFarGlow}):
 * a glow plus a silhouette.</p>
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class HullbreakerRadarView {

    /** Ticks without a report after which a hullbreaker counts as gone. */
    private static final int STALE = 30;

    // the dots (see onRender)
    private static final float DOT_SIZE = 1.5F;
    /**
     * The dot's centre is raised this many blocks above the height taken from the entity type.
     */
    private static final float DOT_ABOVE = 3.0F;
    /**
     * Colour drawDot uses, together with full alpha.
     */
    private static final float RED = 1.0F;
    private static final float GREEN = 0.15F;
    private static final float BLUE = 0.1F;

    private static final Logger LOGGER = LoggerFactory.getLogger("AbyssalHullbreaker");
    /**
     * Wall-clock milliseconds of the last debug line, so log writes at most one line per second.
     */
    private static long loggedAt;

    /**
     * Tracks by entity id. update creates them, and onRender removes them once finished.
     */
    private static final Map<Integer, HullbreakerTrack> TRACKS = new HashMap<>();

    private HullbreakerRadarView() {}

    /** Receives the server's position report. */
    public static void update(int[] ids, double[] positions, float[] yaws, int[] lights) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Reports that arrive while no level is loaded are dropped without touching the tracks.
        if (minecraft.f_91073_ == null) {
            return;
        }
        long now = minecraft.f_91073_.m_46467_();
        Set<Integer> mentioned = new HashSet<>();
        // ids, yaws and lights are read at index i and positions at 3 * i; any array shorter than
        // that throws an index exception.
        for (int i = 0; i < ids.length; i++) {
            mentioned.add(ids[i]);
            double x = positions[i * 3];
            double y = positions[i * 3 + 1];
            double z = positions[i * 3 + 2];
            HullbreakerTrack track = TRACKS.get(ids[i]);
            if (track == null) {
                TRACKS.put(ids[i], new HullbreakerTrack(x, y, z, yaws[i], now, lights[i]));
            } else {
                track.receive(x, y, z, yaws[i], now, lights[i]);
            }
        }
        // Every known track left out of this report is told it is gone, at this report's game
        // time.
        for (Map.Entry<Integer, HullbreakerTrack> entry : TRACKS.entrySet()) {
            if (!mentioned.contains(entry.getKey())) {
                entry.getValue().gone(now);
            }
        }
    }

    /**
     * The packed light (block | sky &lt;&lt; 4) four blocks above the tracked
     * position; where that chunk is not loaded, the light the server reported.
     */
    private static int lightAt(ClientLevel level, HullbreakerTrack track, double time) {
        // Probe point four blocks above the track's position at the interpolated time.
        BlockPos probe = BlockPos.m_274561_(track.x(time), track.y(time) + 4.0, track.z(time));
        // Shifting block coordinates right by 4 gives chunk coordinates; x = -17 lies in chunk -2.
        if (level.m_7726_().m_5563_(probe.m_123341_() >> 4, probe.m_123343_() >> 4)) {
            // Block light fills the low four bits and sky light the next four. Block 3 with sky 15
            // packs to 3 | 240 = 243.
            return level.m_45517_(LightLayer.BLOCK, probe) | level.m_45517_(LightLayer.SKY, probe) << 4;
        }
        return track.reportedLight();
    }

    /**
     * The share of the real model to draw: 1 minus the far version's glow
     * amount, or 1 for an entity that is not tracked.
     */
    public static float realShare(int id) {
        HullbreakerTrack track = TRACKS.get(id);
        // A glow amount of 0.3 leaves a share of 0.7 for the real model.
        return track == null ? 1.0F : 1.0F - track.glowAmount();
    }

    /**
     * The age, pitch and last yaw a reported body is given for the handover,
     * or null where the far version is not showing for it.
     */
    static float[] farState(int id, long gameTime) {
        HullbreakerTrack track = TRACKS.get(id);
        if (track == null || !track.farShowing()) {
            return null;
        }
        return new float[]{track.age(gameTime), track.pitch(), track.lastYaw()};
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Works only at this stage, once per frame, and not at all while no tracks exist.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || TRACKS.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        // dots while the dark water is off, the far version in the deep sea
        boolean dot = DarkWaterToggle.disabled();
        boolean glow = HullbreakerGlowConfig.farGlow() && DeepSeaEffects.isDeepSea(level)
                && ModList.get().isLoaded("alexscaves");
        // With neither mode on, nothing is drawn and the tracks are dropped; later reports
        // create them afresh.
        if (!dot && !glow) {
            TRACKS.clear();
            return;
        }
        // the dot sits above the creature's scaled height
        EntityType<?> hullbreaker = ForgeRegistries.ENTITY_TYPES.getValue(HullbreakerSize.HULLBREAKER);
        if (hullbreaker == null) {
            return;
        }
        // One height, taken from the entity type rather than from each creature, places every dot.
        float height = hullbreaker.m_20680_().m_20388_(2.0F).f_20378_;
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        long now = level.m_46467_();
        float partial = event.getPartialTick();
        // Game tick plus partial tick, so positions, fades and light interpolate between ticks. Added
        // in double: a float holds no fraction of a tick past 2^24 ticks.
        double time = now + (double) partial;

        int skippedKnown = 0;
        int drawn = 0;
        double nearest = -1.0;
        float nearestGlow = 0.0F;
        float nearestBody = 0.0F;
        Iterator<Map.Entry<Integer, HullbreakerTrack>> it = TRACKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, HullbreakerTrack> entry = it.next();
            HullbreakerTrack track = entry.getValue();
            // A track unreported for more than 30 ticks is marked gone here. This covers reports
            // that stop arriving altogether, which update cannot notice.
            if (now - track.at() > STALE) {
                track.gone(now);
            }

            // Removal goes through the iterator so the loop stays valid. Far glow and pose data
            // are forgotten only when the glow mode is on this frame.
            if (track.finished(time)) {
                if (glow) {
                    HullbreakerFarGlow.forget(entry.getKey());
                    HullbreakerPose.forget(entry.getKey());
                }
                it.remove();
                continue;
            }
            track.step(time);
            // learn the entity's true age from the loaded creature
            Entity creature = level.m_6815_(entry.getKey());
            if (creature != null) {
                // While the creature is loaded, its f_19797_ and the game time are fed to the
                // track every frame; farState later reads the track's age.
                track.know(creature.f_19797_, now);
                if (glow) {
                    // remembered so the far version can take over its state later
                    HullbreakerFarGlow.remember(creature);
                }
            }
            // the real creature counts as shown once its section is compiled
            BlockPos at = BlockPos.m_274561_(track.x(time), track.y(time), track.z(time));
            // real stays false until both conditions hold, and until then crossfade keeps the far
            // version up.
            boolean real = creature != null && minecraft.f_91060_.m_202430_(at);
            if (real) {
                Vec3 where = creature.m_20318_(partial);
                // A living creature gives a body yaw interpolated by the partial tick between
                // f_20884_ and f_20883_; any other entity gives m_146908_.
                float facing = creature instanceof LivingEntity living
                        ? Mth.m_14189_(partial, living.f_20884_, living.f_20883_) : creature.m_146908_();
                track.realAt(where.f_82479_, where.f_82480_, where.f_82481_, facing);
            }
            // fade the far version out as the real creature becomes shown
            track.crossfade(real, time);

            // skip tracks with nothing left to show
            if (track.glowAmount() <= 0.01F && track.bodyAmount() <= 0.01F) {
                // Counted only when the real creature is up and both amounts are at or below 0.01.
                // The debug log reports these as left to the game.
                if (real) {
                    skippedKnown++;
                }
                continue;
            }
            // Light is sampled only for tracks that survive the skip above.
            track.light(lightAt(level, track, time), time);

            double wx = track.x(time);
            double wy = track.y(time);
            double wz = track.z(time);
            double dx = wx - camera.f_82479_;
            double dy = wy - camera.f_82480_;
            double dz = wz - camera.f_82481_;
            if (glow) {
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // dimmed by distance, by the track's fade and by the crossfade
                float shown = track.alpha(time);
                // Each strength multiplies the distance factor, the track's alpha and its
                // crossfade amount. A factor of 0.5, alpha 0.8 and glow amount 0.5 give 0.2.
                float glowStrength = HullbreakerGlowDim.factor(distance) * shown * track.glowAmount();
                float bodyStrength = HullbreakerGlowDim.body(distance) * shown * track.bodyAmount();
                drawFar(event, pose, buffers, entry.getKey(), now, wx, wy, wz, dx, dy, dz,
                        track.yaw(time), glowStrength, bodyStrength, track.age(time),
                        track.speed(), track.pitch(), track.packedLight());
                drawn++;
                // The first drawn track, or any nearer one, sets the nearest distance and
                // strengths the debug log reports.
                if (nearest < 0.0 || distance < nearest) {
                    nearest = distance;
                    nearestGlow = glowStrength;
                    nearestBody = bodyStrength;
                }
            }
            if (dot) {
                // Coordinates are already relative to the camera, so the box is placed without
                // translating the pose stack.
                drawDot(pose, buffers, dx, dy + height + DOT_ABOVE, dz);
            }
        }

        // flush the dots
        if (dot) {
            buffers.m_109912_(RenderType.m_269313_());
        }
        // log limits itself to one line per second of wall-clock time.
        if (HullbreakerGlowConfig.debugLog()) {
            log(TRACKS.size(), skippedKnown, drawn, nearest, nearestGlow, nearestBody);
        }
    }

    /**
     * Hands the far version to {@link AfterShaderPack} with its own copy of
     * the matrices; draws it directly where that does not take it.
     */
    private static void drawFar(
            RenderLevelStageEvent event,
            PoseStack pose,
            MultiBufferSource.BufferSource buffers,
            int id,
            long now,
            double wx,
            double wy,
            double wz,
            double dx,
            double dy,
            double dz,
            float yaw,
            float glow,
            float body,
            float age,
            double speed,
            float pitch,
            int light) {
        // A new stack receives copies of both matrices of the current top entry, so a deferred
        // draw uses this frame's transform whatever later happens to the event's stack.
        PoseStack kept = new PoseStack();
        kept.m_85850_().m_252922_().set(pose.m_85850_().m_252922_());
        kept.m_85850_().m_252943_().set(pose.m_85850_().m_252943_());
        // later returns false when it does not take the callback. The far version is then drawn at
        // once with the event's own stack; both paths share the same buffer source.
        if (!AfterShaderPack.later(event.getProjectionMatrix(),
                () -> HullbreakerFarGlow.draw(kept, buffers, id, now, wx, wy, wz, dx, dy, dz, yaw, glow, body, age, speed, pitch, light))) {
            HullbreakerFarGlow.draw(pose, buffers, id, now, wx, wy, wz, dx, dy, dz, yaw, glow, body, age, speed, pitch, light);
        }
    }

    private static void drawDot(PoseStack pose, MultiBufferSource.BufferSource buffers, double x, double y, double z) {
        // The box is centred on the given point, spanning 0.75 on each side for DOT_SIZE 1.5.
        float half = DOT_SIZE / 2.0F;
        LevelRenderer.m_269208_(pose,
                buffers.m_6299_(RenderType.m_269313_()),
                x - half,
                y - half,
                z - half,
                x + half,
                y + half,
                z + half,
                RED,
                GREEN,
                BLUE,
                1.0F);
    }

    private static void log(int reported, int skippedKnown, int drawn, double nearest, float glow, float body) {
        long now = System.currentTimeMillis();
        // Fewer than 1000 ms since the last line means nothing is written, whatever the frame
        // rate.
        if (now - loggedAt < 1000) {
            return;
        }
        loggedAt = now;
        LOGGER.info(
                "far hullbreakers: {} reported, {} left to the game (known and drawn), {} drawn here; nearest drawn {} blocks, glow {}, silhouette {}",
                reported,
                skippedKnown,
                drawn,
                nearest < 0.0 ? "-" : String.format("%.0f", nearest),
                String.format("%.2f", glow),
                String.format("%.2f", body));
    }
}
