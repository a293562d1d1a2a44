/*
 * Holds back draws made during a level render until that level finishes, but only while a shader
 * pack is in use. Level renders are bracketed by beginLevel and endLevel, which push and pop
 * frames on a stack so that nested renders each collect their own draws. finishLevel may run
 * before endLevel; it replays the frame's draws with the projection each was kept with, and
 * endLevel then tells BeamLighting and pops the frame.
 */
package com.lorrato.abyssalascentcore.client.helper;

import com.lorrato.abyssalascentcore.client.item.flashlight.BeamLighting;
import com.lorrato.abyssalascentcore.client.item.flashlight.FlashlightSpot;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class AfterShaderPack {

    /**
     * One frame per level render in progress; the innermost is on top.
     */
    private static final Deque<Frame> FRAMES = new ArrayDeque<>();

    private AfterShaderPack() {}

    /**
     * Keeps a draw back until the current level finishes, while a shader pack
     * is in use.
     *
     * @return {@code false} when nothing was kept, so the caller draws now
     */
    public static boolean later(Matrix4f projection, Runnable draw) {
        // Only the innermost frame collects draws. Once it has finished, further draws go straight
        // through.
        Frame frame = FRAMES.peek();
        if (!ShaderPacks.inUse() || frame == null || frame.finished) {
            return false;
        }
        // The projection is copied, so later changes to the caller's matrix do not reach the kept
        // draw.
        frame.kept.add(new Later(new Matrix4f(projection), draw));
        return true;
    }

    /**
     * @return how many levels are being rendered at once
     */
    public static int levelDepth() {
        // More than 1 means a level render is nested inside another.
        return FRAMES.size();
    }

    public static void beginLevel() {
        // Must be paired with endLevel. An unpopped frame would keep catching draws in later().
        FRAMES.push(new Frame());
    }

    /**
     * Marks the current level's frame finished, tells the flashlight spot and
     * draws anything kept back for it. Does nothing the second time.
     */
    public static void finishLevel() {
        Frame frame = FRAMES.peek();
        if (frame != null && !frame.finished) {
            frame.finished = true;
            // Runs at most once per frame and always before that frame's kept draws.
            FlashlightSpot.levelFinishing();
            if (!frame.kept.isEmpty()) {
                drawKept(frame.kept);
            }
        }
    }

    public static void endLevel() {
        // Makes sure kept draws still run when finishLevel was not called first.
        finishLevel();
        BeamLighting.levelEnded();
        // Polling an empty deque returns null, so an unmatched endLevel leaves the stack as it is.
        FRAMES.poll();
    }

    /**
     * Tells the beam lighting a hand was drawn outside any level render.
     */
    public static void handDrawn() {
        // Reports the hand only when no level render is in progress.
        if (FRAMES.isEmpty()) {
            BeamLighting.handDrawn();
        }
    }

    private static void drawKept(List<Later> kept) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Kept draws go into the main render target with its viewport set.
        minecraft.m_91385_().m_83947_(true);
        // Draw with an identity model-view matrix, restored afterwards.
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();

        RenderSystem.enableDepthTest();
        // LEQUAL lets draws at exactly the stored depth still pass.
        RenderSystem.depthFunc(GL11.GL_LEQUAL);

        // Each draw uses the projection it was kept with; the current one is
        // backed up and put back afterwards.
        RenderSystem.backupProjectionMatrix();
        try {
            for (Later later : kept) {
                RenderSystem.setProjectionMatrix(later.projection(), VertexSorting.f_276450_);
                later.draw().run();
            }
        } finally {
            // Restored in finally, so a throwing draw does not leave the kept projection or the
            // identity model-view in place.
            RenderSystem.restoreProjectionMatrix();
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /** One level's kept draws. */
    private static final class Frame {
        final List<Later> kept = new ArrayList<>();
        boolean finished;
    }

    private record Later(Matrix4f projection, Runnable draw) {}
}
