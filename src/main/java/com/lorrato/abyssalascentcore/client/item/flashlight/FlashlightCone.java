/*
 * Draws cones of additive light for every player holding a shining flashlight and for the nearest
 * few lit dropped ones. Each frame, the AFTER_SKY stage picks which dropped lamps shine. A single
 * later stage then finds each beam's tip and axis, and addCone measures each beam into a Cone. The
 * list of Cones is handed to draw, either deferred through AfterShaderPack or run at once. Each
 * player's tip, axis and view are kept in LENSES, so lens and lensAt can report them for up to
 * LENS_TICKS. FlashlightConeReach measures how far each side of a beam may go, and
 * FlashlightConeMesh turns a Cone into quad corners.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import com.lorrato.abyssalascentcore.client.entity.submarine.BeamBlockers;
import com.lorrato.abyssalascentcore.client.helper.AfterShaderPack;
import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;
import com.lorrato.abyssalascentcore.config.ShaderConfig;
import com.lorrato.abyssalascentcore.items.UnderwaterFlashlightItem;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The underwater flashlight - held, or a dropped one lying on the floor - drawn as a cone of
 * additive light leaving its lens.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class FlashlightCone {

    /** How far a beam carries at most. */
    private static final double LENGTH = 9.0;

    /** What share of the fog's reach the cone may keep. */
    private static final double FOG_SHARE = 0.8;

    /** How many slices the cone is drawn in along its length, and how round each slice is. */
    static final int RINGS = 10, SEGMENTS = 28;

    /** How opaque a beam is, and the fainter one used in first person. */
    private static final float ALPHA = 0.085F;
    /**
     * Either value is halved again by AIR_SHARE when the tip is out of water, then scaled by the
     * strength in draw and capped at 1.
     */
    private static final float FIRST_PERSON_ALPHA = 0.043F;

    /** The colour of the beam. */
    private static final float RED = 1.0f, GREEN = 1.0f, BLUE = 1.0f;

    /**
     * Where the first-person beam starts when no lens was measured: forward, to the side and
     * down from the camera.
     */
    private static final double FIRST_AHEAD = 0.5, FIRST_SIDE = 0.32, FIRST_DOWN = 0.15;

    /** How far ahead of the camera the first-person beam crosses the centre of the view. */
    private static final double AIM_DISTANCE = 9.0;

    /**
     * The pose each dropped one last had while its lying pose was known - reused while it is
     * not.
     */
    private static final java.util.Map<ItemEntity, Vec3[]> LAST_LYING =
            new java.util.WeakHashMap<>();

    /** How many dropped flashlights may shine at once - the nearest few only. */
    private static final int MOST_DROPPED = 3;

    /** How far from the camera a dropped one may still shine. */
    private static final double DROPPED_RANGE = 64.0;

    /** The dropped lamps chosen for shining right now. */
    private static final java.util.List<ItemEntity> SHINING_DROPPED = new java.util.ArrayList<>();

    /** How far in front of a wall a beam's start is pulled back. */
    private static final double OUT_STEP = 0.05;

    /** In air a beam is weaker and dies closer. */
    private static final float AIR_SHARE = 0.5f;
    /**
     * Caps reach only after the fog and the centre-line wall check have had their say, so an air
     * beam is at most min(fog cap, wall distance, 5).
     */
    private static final double AIR_LENGTH = 5.0;
    /** The cone's drawn half-angle, in degrees. */
    private static final double DRAWN_HALF_ANGLE = 20.0;
    /** How fast a beam fades along its length, in air and in water. */
    private static final double AIR_FALLOFF = 3.5, FALLOFF = 2.2;

    /**
     * A player's lens as last drawn: its tip and axis, the game time it was drawn at, and the
     * eye and view rotation it was drawn from. Weak, so a log-off takes its own entry.
     */
    private record Lens(Vec3 tip, Vec3 axis, long at, Vec3 eye, float yaw, float pitch) {}
    /**
     * Written once per shining player on each draw frame; readers ignore an entry older than
     * LENS_TICKS, but nothing removes it.
     */
    private static final java.util.Map<Player, Lens> LENSES =
            new java.util.WeakHashMap<>();

    /** For how many ticks a drawn lens stays valid. */
    private static final long LENS_TICKS = 10;

    private FlashlightCone() {
    }

    /**
     * Where a shining player's lens was last drawn and where it points.
     *
     * @return the tip and axis, or {@code null} when no lens was drawn for this player within
     *         {@link #LENS_TICKS}
     */
    @Nullable
    public static Vec3[] lens(Player holder) {
        // Staleness uses a strict comparison: a lens drawn at time 100 is still returned at 110
        // (10 is not more than 10) and is null from 111 on. The returned array is new each call.
        Lens lens = LENSES.get(holder);
        if (lens == null
                || holder.m_9236_().m_46467_() - lens.at() > LENS_TICKS) {
            return null;
        }
        return new Vec3[]{lens.tip(), lens.axis()};
    }

    /**
     * That lens carried onto a view as it stands now: the turn from the view the lens was drawn
     * with to the given one is applied to the tip's offset from the eye and to the axis, and the
     * tip is placed against the given eye, kept off the walls.
     *
     * @return the tip and axis at this view, or {@code null} when no lens is held for this
     *         player
     */
    @Nullable
    public static Vec3[] lensAt(Player holder, Vec3 eye, float yaw, float pitch) {
        // Same staleness rule as lens, so both methods agree on when a lens has expired.
        Lens lens = LENSES.get(holder);
        if (lens == null
                || holder.m_9236_().m_46467_() - lens.at() > LENS_TICKS) {
            return null;
        }
        // Degrees to radians.
        Quaternionf then = new Quaternionf()
                .rotationYXZ(-lens.yaw() * 0.017453292F, lens.pitch() * 0.017453292F, 0.0F);
        // The composed turn first undoes the rotation of the view the lens was drawn with (the
        // conjugate of a unit quaternion is its inverse), then applies the current one. A vector
        // fixed relative to the old view thus ends up fixed relative to the new view.
        Quaternionf turn = new Quaternionf()
                .rotationYXZ(-yaw * 0.017453292F, pitch * 0.017453292F, 0.0F).mul(then.conjugate());
        // It is the tip's offset from the old eye that is turned, not the tip itself, so the lens
        // swings with the head about the eye.
        Vec3 everLens = lens.tip().m_82546_(lens.eye());
        Vector3f toward = turn.transform(
                new Vector3f((float) everLens.f_82479_, (float) everLens.f_82480_, (float) everLens.f_82481_));
        Vector3f tipAxis = turn.transform(new Vector3f(
                (float) lens.axis().f_82479_, (float) lens.axis().f_82480_, (float) lens.axis().f_82481_));
        // The turned offset is hung from the current eye and pulled back off any block between eye
        // and tip. The axis is renormalised because it went through float rounding.
        Vec3 momentLens = outOfWalls(holder.m_9236_(), eye.m_82520_(toward.x(), toward.y(), toward.z()), eye);
        return new Vec3[]{momentLens, new Vec3(tipAxis.x(), tipAxis.y(), tipAxis.z()).m_82541_()};
    }

    /**
     * Picks which dropped flashlights shine this frame - the {@link #MOST_DROPPED} nearest lit ones
     * within {@link #DROPPED_RANGE} - flagging them and unflagging the ones no longer chosen.
     */
    private static void chooseDropped(ClientLevel level, Vec3 cameraPos) {
        // Candidates must be alive, hold an UnderwaterFlashlightItem that is on, and lie within
        // range. Range is compared on squared distance: 64 × 64 = 4096.
        java.util.List<ItemEntity> lit = new java.util.ArrayList<>();
        for (Entity entity : level.m_104735_()) {
            if (entity instanceof ItemEntity dropped
                    && dropped.m_6084_()
                    && dropped.m_32055_().m_41720_() instanceof UnderwaterFlashlightItem
                    && UnderwaterFlashlightItem.isOn(dropped.m_32055_())
                    && dropped.m_20238_(cameraPos) <= DROPPED_RANGE * DROPPED_RANGE) {
                lit.add(dropped);
            }
        }
        // Sorting on squared distance gives the same order as true distance, nearest first.
        lit.sort(java.util.Comparator.comparingDouble(item -> item.m_20238_(cameraPos)));
        // A view of at most MOST_DROPPED entries, or none when nothing is lit.
        java.util.List<ItemEntity> chosen = lit.subList(0, Math.min(MOST_DROPPED, lit.size()));
        // The f_19811_ flag is cleared only on lamps chosen last time and not now, so a lamp
        // staying chosen is never flipped off and on.
        for (ItemEntity was : SHINING_DROPPED) {
            if (!chosen.contains(was)) {
                was.f_19811_ = false;
            }
        }
        // The list is rebuilt only after the loop above has read the old choice; clearing it first
        // would leave stale flags set.
        SHINING_DROPPED.clear();
        for (ItemEntity dropped : chosen) {
            dropped.f_19811_ = true;
            SHINING_DROPPED.add(dropped);
        }
    }

    /**
     * Called for every level stage but acts on only two of them. It relies on AFTER_SKY coming
     * before the draw stage in the same frame, so that SHINING_DROPPED is current when cones are
     * built.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent stage) {
        // During a shadow pass neither the dropped choice nor LENSES changes, and nothing is
        // drawn.
        if (ShaderPacks.renderingShadowPass()) {
            return;
        }
        // The dropped lamps are chosen once a frame, before any cone is drawn.
        if (stage.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            if (Minecraft.m_91087_().f_91073_ != null) {
                chooseDropped(Minecraft.m_91087_().f_91073_, stage.getCamera().m_90583_());
            }
            return;
        }
        // From under water the cones are drawn after the particles, otherwise after the block
        // entities.
        boolean fromUnderWater = stage.getCamera().m_167685_() == FogType.WATER;
        RenderLevelStageEvent.Stage drawStage = fromUnderWater
                ? RenderLevelStageEvent.Stage.AFTER_PARTICLES
                : RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES;
        // Every other stage is ignored, so cones are built and drawn once per frame.
        if (stage.getStage() != drawStage) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        Vec3 cameraPos = stage.getCamera().m_90583_();
        // The cones are built relative to the camera and drawn through this pose.
        Matrix4f matrix = stage.getPoseStack().m_85850_().m_252922_();
        float partial = stage.getPartialTick();

        java.util.List<Cone> cones = new java.util.ArrayList<>();
        // The fog's reach caps how far a cone may reach.
        float fogEnd = RenderSystem.getShaderFogEnd();

        // Every beam goes into one buffer, drawn with one set of state changes.
        for (Player holder : level.m_6907_()) {
            // A player only reaches the lookups below after shining reports them lit, so
            // shiningHand is never asked about a dark holder.
            if (!UnderwaterFlashlightItem.shining(holder)) {
                continue;
            }
            InteractionHand hand = UnderwaterFlashlightItem.shiningHand(holder);
            // True when the lit hand is on the right: main hand with a right main arm, or off hand
            // with a left main arm. Example: a left-handed player holding it in OFF_HAND gives
            // false == false, which is true.
            boolean rightHanded = (hand == InteractionHand.MAIN_HAND)
                    == (holder.m_5737_() == HumanoidArm.RIGHT);
            Vec3 tip;
            // This axis stays as set here in the held-item lens branch; the other branches replace
            // it.
            Vec3 axis = holder.m_20252_(partial);
            float alpha = ALPHA;

            // Four ways to the tip, tried in order: a measured first-person lens, a fixed
            // first-person offset, the lens drawn on the held item, and finally the eye.
            boolean firstPerson = holder == minecraft.m_91288_()
                    && minecraft.f_91066_.m_92176_().m_90612_();
            Vector3f lens = FlashlightTips.drawn(holder.m_21120_(hand));
            // Read as two projected screen coordinates and a distance, and asked for only in first
            // person.
            float[] ownLens = firstPerson ? FlashlightTips.firstPerson() : null;
            if (ownLens != null) {
                // First person with a measured lens: the screen point of the lens is carried back
                // through the inverted projection, out to the measured distance, and the beam is
                // aimed at the centre of the view.
                Matrix4f unproject = new Matrix4f(stage.getProjectionMatrix())
                        .mul(matrix).invert();
                // Unprojecting at depth 1 gives a point on the far plane along the ray through the
                // lens; normalising to ownLens[2] keeps that ray and sets the length. The result
                // is relative to the camera, because the pose is.
                Vector3f far = unproject.transformProject(ownLens[0], ownLens[1], 1.0F,
                        new Vector3f()).normalize(ownLens[2]);
                tip = outOfWalls(level, cameraPos.m_82520_(far.x(), far.y(), far.z()), holder.m_146892_());
                Vector3f look = stage.getCamera().m_253058_();
                axis = towardCentre(cameraPos, tip, new Vec3(look.x(), look.y(), look.z()));
                alpha = FIRST_PERSON_ALPHA;
            } else if (firstPerson) {
                // First person without one: a fixed offset from the camera on the holding side.
                Camera camera = stage.getCamera();
                Vector3f look = camera.m_253058_();
                Vector3f up = camera.m_253028_();
                Vector3f left = camera.m_252775_();
                // A negative side moves against the camera's left vector, which is to the right.
                // For a right-handed holder the tip is the camera + 0.5 forward − 0.32 left − 0.15
                // up.
                double side = rightHanded ? -FIRST_SIDE : FIRST_SIDE;
                Vec3 forward = new Vec3(look.x(), look.y(), look.z());
                tip = cameraPos.m_82549_(forward.m_82490_(FIRST_AHEAD))
                        .m_82520_(left.x() * side, left.y() * side, left.z() * side)
                        .m_82492_(up.x() * FIRST_DOWN, up.y() * FIRST_DOWN, up.z() * FIRST_DOWN);
                tip = outOfWalls(level, tip, holder.m_146892_());
                // The two first-person branches aim the beam so that it crosses the screen centre
                // AIM_DISTANCE ahead.
                axis = towardCentre(cameraPos, tip, forward);
                alpha = FIRST_PERSON_ALPHA;
            } else if (lens != null) {
                // The lens drawn on the held item, carried from view space into the world.
                Vector3f relative = new Matrix4f(matrix).invert()
                        .transformPosition(lens, new Vector3f());
                tip = cameraPos.m_82520_(relative.x(), relative.y(), relative.z());
            } else {
                // With no lens at all, the beam starts at the eye and its axis is taken at partial
                // 1.0 rather than at the frame's partial tick.
                tip = holder.m_146892_();
                axis = holder.m_20252_(1.0f);
            }
            // Remembered, off the walls, for lens() and lensAt().
            LENSES.put(holder, new Lens(
                    outOfWalls(level, tip, holder.m_146892_()), axis, level.m_46467_(),
                    holder.m_20299_(partial), holder.m_5675_(partial),
                    holder.m_5686_(partial)));
            // addCone pulls the tip off the walls once more, against the holder's eye, before
            // measuring.
            addCone(cones, level, holder, cameraPos, tip, axis, alpha, fogEnd, DRAWN_HALF_ANGLE, LENGTH);
        }
        // The dropped lamps were chosen already, earlier in the frame.
        for (ItemEntity dropped : SHINING_DROPPED) {
            // Skipped if removed or moved to another level since AFTER_SKY chose it.
            if (dropped.m_213877_() || dropped.m_9236_() != level) {
                continue;
            }
            // With a drawn lying pose the tip and direction are taken from it, relative to the
            // item, and remembered; without one the remembered pose is used, or a beam along the
            // item's yaw where none was ever seen.
            Vec3 at = dropped.m_20318_(partial);
            Vec3[] pose;
            Vector3f[] lying = FlashlightTips.lying(dropped.m_32055_());
            if (lying != null) {
                Matrix4f toWorld = new Matrix4f(matrix).invert();
                // The tip is stored as an offset from the item's interpolated position, so a
                // remembered pose follows the item when it moves.
                Vector3f relative = toWorld.transformPosition(lying[0], new Vector3f());
                Vector3f direction = toWorld.transformDirection(lying[1], new Vector3f()).normalize();
                pose = new Vec3[]{
                        cameraPos.m_82520_(relative.x(), relative.y(), relative.z()).m_82546_(at),
                        new Vec3(direction.x(), direction.y(), direction.z())
                };
                LAST_LYING.put(dropped, pose);
            } else {
                pose = LAST_LYING.get(dropped);
                if (pose == null) {
                    pose = new Vec3[]{new Vec3(0, 0.2, 0), Vec3.m_82498_(0, dropped.m_146908_())};
                }
            }
            addCone(cones, level, dropped, cameraPos, at.m_82549_(pose[0]), pose[1], ALPHA, fogEnd, DRAWN_HALF_ANGLE, LENGTH);
        }

        // Runs after every read of FlashlightTips this frame and before the early return, so it
        // happens even when no cone was added.
        FlashlightTips.clear();
        if (cones.isEmpty()) {
            return;
        }
        // Drawn later with the configured strength when that can be arranged, otherwise now at
        // full strength. The later draw gets its own copy of the pose.
        Matrix4f turned = new Matrix4f(matrix);
        // When later returns false nothing was scheduled, and the cones are drawn at once at
        // strength 1.
        if (!AfterShaderPack.later(stage.getProjectionMatrix(), () -> {
            draw(cones, turned, ShaderConfig.flashlightStrength());
        })) {
            draw(cones, matrix, 1.0f);
        }
    }

    /**
     * Every cone's corners go into one QUADS buffer, four per slab. Each corner carries the beam
     * colour and an alpha of min(1, corner alpha × strength); with a strength of 2, a corner at
     * 0.6 is drawn at 1.
     */
    private static void draw(java.util.List<Cone> cones, Matrix4f matrix, float strength) {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (Cone cone : cones) {
            FlashlightConeMesh.cone(cone, (x, y, z, a) ->
                    buffer.m_252986_(matrix, x, y, z).m_85950_(RED, GREEN, BLUE, Math.min(1.0f, a * strength)).m_5752_());
        }
        RenderSystem.enableBlend();
        // Source × its alpha is added to what is already there, so overlapping beams only
        // brighten. Depth writes are off so anything drawn later still shows behind the beam, and
        // culling is off so the cone wall shows from inside as well.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        try {
            BufferUploader.m_231202_(buffer.m_231175_());
        } finally {
            // The finally block restores cull, depth writes and blending even if the upload
            // throws.
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    /**
     * One beam, relative to the camera.
     *
     * @param inWater how far out each side is lit before the water runs out, clipped down where a
     *                wall stops the light first
     */
    record Cone(Vec3 origin, Vec3 axis, double length, float alpha, double[] inWater, double tanHalf,
                double falloff) {
    }

    /** Receives the beam's corners - see {@link FlashlightConeMesh}. */
    @FunctionalInterface
    interface Corner {
        void accept(float x, float y, float z, float alpha);
    }

    /** Measures the beam, and adds it - or nothing, when it reaches less than 0.2. */
    private static void addCone(java.util.List<Cone> cones, ClientLevel level, Entity source, Vec3 cameraPos,
                                Vec3 tip, Vec3 axis, float alpha, float fogEnd, double halfAngle, double longest) {
        // tan 20° ≈ 0.364, so the cone's radius is about 0.364 per block along it: roughly 3.3 at
        // 9 blocks.
        double tanHalf = Math.tan(Math.toRadians(halfAngle));
        // The beam's start is kept clear of any wall between it and the source's eye.
        tip = outOfWalls(level, tip, source.m_146892_());
        // The reach is capped by the fog, when there is fog.
        double most = fogEnd > 0 ? Math.min(longest, fogEnd * FOG_SHARE) : longest;
        Vec3 far = tip.m_82549_(axis.m_82490_(most));
        // Only the centre line is traced here, through block colliders, ignoring fluids and the
        // source entity. Each side is clipped separately later.
        var hit = level.m_45547_(new net.minecraft.world.level.ClipContext(tip, far,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, source));
        double length = hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS
                ? most : hit.m_82450_().m_82554_(tip);
        // A beam shorter than 0.2 is dropped altogether, and nothing is stored for it.
        if (length < 0.2) {
            return;
        }
        double reach = length;
        double falloff = FALLOFF;
        // Each side is cut back to where the water runs out.
        double[] inWater = FlashlightConeReach.inWater(level, tip, axis, length, tanHalf);
        // A null means the tip is out of water or no side stays in water past 0.2, and either case
        // falls back to an air beam.
        if (inWater == null) {
            // In air the beam is short, fainter and fades faster.
            reach = Math.min(reach, AIR_LENGTH);
            inWater = new double[SEGMENTS];
            // In air every side starts at the capped reach, not at the full length, so the sides
            // end where the beam does.
            java.util.Arrays.fill(inWater, reach);
            alpha *= AIR_SHARE;
            falloff = AIR_FALLOFF;
        }
        // Changes inWater in place, so the Cone below holds the clipped limits.
        FlashlightConeReach.stopAtBlocks(level, source, tip, axis, tanHalf, inWater);
        // The origin is stored relative to the camera to match the camera-relative pose in draw.
        // In water, reach equals the traced length even where single sides stop short.
        cones.add(new Cone(tip.m_82546_(cameraPos), axis, reach, alpha, inWater, tanHalf, falloff));
    }

    /** The axis from the tip to the centre of the view, {@link #AIM_DISTANCE} ahead of the camera. */
    private static Vec3 towardCentre(Vec3 cameraPos, Vec3 tip, Vec3 look) {
        // The aim point is cameraPos + 9 × look. If the tip sits on it (squared distance under
        // 1e-8), look is returned rather than normalising a near-zero vector.
        Vec3 toward = cameraPos.m_82549_(look.m_82490_(AIM_DISTANCE)).m_82546_(tip);
        return toward.m_82556_() < 1.0e-8 ? look : toward.m_82541_();
    }

    /**
     * Pulls the beam's start back toward {@code back} until it is clear of the first block met
     * on the way from {@code back} to it.
     */
    private static Vec3 outOfWalls(net.minecraft.world.level.BlockGetter level, Vec3 tip, Vec3 back) {
        // A negative result is taken as no hit. Otherwise met is used as a distance from back:
        // with the tip 2 blocks out and a hit at 1.2, the tip moves to 1.15.
        double met = BeamBlockers.firstHit(level, back, tip);
        if (met < 0) {
            return tip;
        }
        Vec3 way = tip.m_82546_(back);
        // The max keeps the tip from passing behind back when the hit is closer than OUT_STEP.
        return back.m_82549_(way.m_82490_(Math.max(0, met - OUT_STEP) / way.m_82553_()));
    }
}
