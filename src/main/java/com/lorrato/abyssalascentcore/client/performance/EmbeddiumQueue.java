/*
 * Builds a hitch-log suffix showing Embeddium's queued chunk-build jobs and its busy versus total
 * builder threads. It reads the renderer's private section manager through reflection. The Field
 * is looked up once and cached, and any failure sets a flag so that every later call returns an
 * empty string without trying again.
 */
package com.lorrato.abyssalascentcore.client.performance;

import java.lang.reflect.Field;

import me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;

final class EmbeddiumQueue {

    /**
     * Cached after the first lookup and shared by all calls, since it is static.
     */
    private static Field managerField;
    private static boolean broken;

    private EmbeddiumQueue() {}

    // Anything here that breaks after an Embeddium update turns this
    // description off for good instead of breaking the hitch log.
    static String describe() {
        if (broken) {
            return "";
        }

        try {
            var renderer = SodiumWorldRenderer.instanceNullable();
            // A missing renderer or manager gives an empty suffix but leaves broken unset, so
            // later calls try again.
            if (renderer == null) {
                return "";
            }

            if (managerField == null) {
                managerField = SodiumWorldRenderer.class.getDeclaredField("renderSectionManager");
                managerField.setAccessible(true);
            }

            var manager = (RenderSectionManager) managerField.get(renderer);
            if (manager == null) {
                return "";
            }

            var builder = manager.getBuilder();
            return " | embeddium queued " + builder.getScheduledJobCount()
                    + ", busy " + builder.getBusyThreadCount() + "/" + builder.getTotalThreadCount();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            broken = true;
            return "";
        }
    }
}
