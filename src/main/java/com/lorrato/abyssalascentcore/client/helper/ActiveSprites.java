/*
 * Passes sprites to Sodium's SpriteUtil.markSpriteActive when that class can be found. The method
 * handle is resolved on first use and the outcome, failure included, is cached in looked and
 * markActive. Without Sodium, every call returns straight away.
 */
package com.lorrato.abyssalascentcore.client.helper;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collection;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Marks sprites active for Sodium, when it is present, through its
 * {@code SpriteUtil.markSpriteActive}, looked up reflectively once.
 */
public final class ActiveSprites {

    /**
     * Set on the first find(), so the class lookup is attempted only once per run.
     */
    private static boolean looked;

    private static MethodHandle markActive;

    private ActiveSprites() {}

    public static void mark(Collection<TextureAtlasSprite> sprites) {
        if (sprites.isEmpty() || !find()) {
            return;
        }
        // If the call fails, stop trying.
        try {
            for (TextureAtlasSprite sprite : sprites) {
                // The static call type, one TextureAtlasSprite in and void out, matches the
                // handle's type exactly, which invokeExact requires.
                markActive.invokeExact(sprite);
            }
        } catch (Throwable e) {
            // Because looked is already true, a null handle makes every later find() return false,
            // which disables marking for the rest of the run.
            markActive = null;
        }
    }

    private static boolean find() {
        if (!looked) {
            looked = true;
            try {
                Class<?> sodium = Class.forName(
                        "me.jellysquid.mods.sodium.client.render.texture.SpriteUtil");
                markActive = MethodHandles.publicLookup().findStatic(sodium,
                        "markSpriteActive",
                        MethodType.methodType(void.class, TextureAtlasSprite.class));
            } catch (ReflectiveOperationException | LinkageError e) {
                markActive = null;
            }
        }
        return markActive != null;
    }
}
