/*
 * Draws a pair of chests on a chested hippocampus from outside its own model. createChests bakes
 * both boxes once into a shared ModelPart. render, called with the entity's pose stack, checks
 * that the entity is chested, living, visible and grown, then repeats the body rotation the
 * creature's model uses (turnAsModel), flips into model space, draws the shared part and restores
 * the stack.
 */
package com.lorrato.abyssalascentcore.client.entity.hippocampus;

import com.lorrato.abyssalascentcore.compat.hippocampus.HippocampusChest;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws the two chests of a chested hippocampus, built like the donkey's
 * chest pair and textured from the donkey's texture.
 */
public final class HippocampusChestRenderer {

    /**
     * The donkey texture, whose 64 by 64 layout the box's texture offsets and the layer size
     * assume.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("textures/entity/horse/donkey.png");

    // Where the chests sit on the body, in model units.
    private static final float SIDE = 5.5f;
    /**
     * Used negated as the y offset, because the pose stack is flipped by -1 on y before drawing.
     */
    private static final float TOP = 19f;
    private static final float BACK = 6f;

    /** The two chests, laid out and textured once. */
    private static final ModelPart CHESTS = createChests();

    private HippocampusChestRenderer() {
    }

    private static ModelPart createChests() {
        // One box per side, turned to lie along the flank.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // An 8 by 8 by 3 box from (-4, 0, -2), textured from offset (26, 21).
        CubeListBuilder chest = CubeListBuilder.create()
                .texOffs(26, 21)
                .addBox(-4f, 0f, -2f, 8f, 8f, 3f);
        // Each side is turned a quarter turn about Y, in opposite directions, so the 8-wide face
        // lies along the flank; both sides share one builder.
        root.addOrReplaceChild("left_chest", chest,
                PartPose.offsetAndRotation(SIDE, -TOP, BACK, 0f, -Mth.HALF_PI, 0f));
        root.addOrReplaceChild("right_chest", chest,
                PartPose.offsetAndRotation(-SIDE, -TOP, BACK, 0f, Mth.HALF_PI, 0f));
        // 64 by 64 matches the donkey texture, so the offsets map to the right pixels.
        LayerDefinition layer = LayerDefinition.create(mesh, 64, 64);
        return layer.bakeRoot();
    }

    /** Draws the chests on a hippocampus, if it wears them, is visible and is grown. */
    public static void render(Entity entity, float partialTick, PoseStack poseStack,
                              MultiBufferSource buffers, int light) {
        if (!HippocampusChest.isChested(entity)) {
            return;
        }
        // Checked after isChested, so non-living entities are rejected only once they are known to
        // be chested.
        if (!(entity instanceof LivingEntity living) || living.m_20145_() || living.m_6162_()) {
            return;
        }
        // Every early return happens before this push, so push and pop always pair and the
        // caller's matrix is left as it was.
        poseStack.m_85836_();
        turnAsModel(living, partialTick, poseStack);
        // Nudged up slightly.
        poseStack.m_252880_(0f, 0.01f, 0f);
        // Flip into model space, as entity renderers do.
        poseStack.m_85841_(-1f, -1f, 1f);
        // Overlay coordinates come from the living entity, so the chests take its hurt tint;
        // cutout without culling draws both faces of each box.
        CHESTS.render(poseStack, buffers.m_6299_(RenderType.entityCutoutNoCull(TEXTURE)),
                light, LivingEntityRenderer.getOverlayCoords(living, 0f));
        poseStack.m_85849_();
    }

    /**
     * Turns the render matrix as the hippocampus's own model render does, so
     * the chests ride the animation — body pitched into a dive and all —
     * rather than wandering across it.
     */
    private static void turnAsModel(LivingEntity living, float partialTick, PoseStack poseStack) {
        // In water or when ridden, the chests follow the interpolated head yaw and pitch, with
        // pitch negated; otherwise only the body yaw, interpolated with rotLerp.
        if (living.m_20069_() || living.m_20160_()) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(
                    180f - Mth.m_14179_(partialTick, living.f_19859_, living.m_146908_())));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(
                    -Mth.m_14179_(partialTick, living.f_19860_, living.m_146909_())));
        } else {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(
                    180f - Mth.m_14189_(partialTick, living.f_20884_, living.f_20883_)));
        }
    }
}
