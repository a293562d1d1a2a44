/*
 * Wakes Distant Horizons when one of its settings changes. DhIdle reads DH's config again; when DH
 * is no longer idle, the levels whose load was skipped while it was are handed to DH's server API
 * now, late, so their LODs are built like any other level's. Runs on whatever thread sets the DH
 * setting; a level that fails to load is logged and dropped.
 */
package com.lorrato.abyssalascentcore.compat.rendering;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DhLateLevels {

    private static final Logger LOGGER = LoggerFactory.getLogger("AbyssalAscent/DhLateLevels");

    private DhLateLevels() {}

    /** A DH setting was set: follow it, and load the skipped levels once DH is busy again. */
    public static synchronized void settingChanged() {
        if (DhIdle.refresh()) {
            return;
        }
        for (Object level : DhIdle.takeSkipped()) {
            try {
                Class<?> api = Class.forName("com.seibel.distanthorizons.core.api.internal.ServerApi");
                Object instance = api.getField("INSTANCE").get(null);
                Method load = null;
                for (Method m : api.getMethods()) {
                    if (m.getName().equals("serverLevelLoadEvent") && m.getParameterCount() == 1
                            && m.getParameterTypes()[0].isInstance(level)) {
                        load = m;
                    }
                }
                if (load == null) {
                    throw new NoSuchMethodException("ServerApi.serverLevelLoadEvent for " + level.getClass().getName());
                }
                load.invoke(instance, level);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                LOGGER.warn("Could not hand a skipped level to Distant Horizons", e);
            }
        }
    }
}
