/*
 * Holds one baked layer's texture and bake key alongside the live-draw data taken from a Job. The
 * constructor splits the animated list, which arrives farthest plane first, into runs that share
 * one z and records each run's fog amount. It also allocates two meshes per run plus one for
 * glows, and collects every sprite drawn live. close releases those meshes.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookMesh;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/** One baked layer: image, bake key, live overlay and its meshes. */
final class ParallaxBaked {

    final ResourceLocation texture;
    final BakeKey key;
    final ParallaxTexture dynamic;
    final List<ParallaxBake.Glow> glows;
    final List<ParallaxBake.Animated> animated;
    final ParallaxBake.Tint tint;
    /** {@code animated} grouped into planes — runs of consecutive blocks sharing one {@code z}. */
    final List<List<ParallaxBake.Animated>> rows = new ArrayList<>();
    final float[] rowFogs;
    /** Live meshes, two per plane. */
    final List<QuestBookMesh> liveMeshes = new ArrayList<>();
    /** Mesh for the glows. */
    final QuestBookMesh glowMesh = new QuestBookMesh();
    /** Every sprite this layer draws live — glows plus all animated parts. */
    final Set<TextureAtlasSprite> liveSprites = new LinkedHashSet<>();

    int animatedCount, glowCount;
    boolean sharp;

    ParallaxBaked(ResourceLocation texture, BakeKey key, ParallaxTexture dynamic,
                  List<ParallaxBake.Glow> glows, List<ParallaxBake.Animated> animated,
                  ParallaxBake.Tint tint) {
        this.texture = texture;
        this.key = key;
        this.dynamic = dynamic;
        this.glows = glows;
        this.animated = animated;
        this.tint = tint;
        // Relies on animated being sorted by z; each row is a subList view of animated.
        for (int at = 0; at < animated.size();) {
            int end = at;
            while (end < animated.size() && animated.get(end).z() == animated.get(at).z()) end++;
            rows.add(animated.subList(at, end));
            at = end;
        }
        rowFogs = new float[rows.size()];
        for (int planeIndex = 0; planeIndex < rows.size(); planeIndex++) {
            // Every entry in a row shares one z, so the first entry's fog amount stands for the
            // whole row.
            rowFogs[planeIndex] = (float) rows.get(planeIndex).get(0).fogAmount();
            liveMeshes.add(new QuestBookMesh());
            liveMeshes.add(new QuestBookMesh());
        }
        // LinkedHashSet drops repeated sprites and keeps first-seen order, with animated sprites
        // ahead of glow sprites.
        for (var block : animated) liveSprites.addAll(block.sprites());
        for (var glow : glows) liveSprites.add(glow.sprite());
    }

    /**
     * Only the meshes are closed; texture and dynamic are not touched here.
     */
    void close() {
        for (var one : liveMeshes) one.close();
        glowMesh.close();
    }

    /**
     * The inputs a baked layer was made for.
     */
    record BakeKey(int invalidations, int regions, double blocksPerQuest, float brightness,
                           long cx, long offsetX) {}
}
