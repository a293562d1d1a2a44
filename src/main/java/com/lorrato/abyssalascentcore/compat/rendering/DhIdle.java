/*
 * Tells when Distant Horizons has nothing to do: its rendering and its distant generation are both
 * turned off in its config. While it is idle, the mixins on DH's server hooks drop chunk loads,
 * saves and updates, level loads and player events, so DH costs nothing. The state is read from
 * DH's config when a world loads and again whenever a DH setting changes (DhLateLevels). Levels
 * whose load was skipped are kept, so DhLateLevels can hand them to DH once it wakes, and until
 * then their chunk updates stay skipped as well. When DH's config cannot be read, DH counts as
 * busy and runs as usual.
 */
package com.lorrato.abyssalascentcore.compat.rendering;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DhIdle {

    private static final Logger LOGGER = LoggerFactory.getLogger("AbyssalAscent/DhIdle");

    /** Whether DH is idle, as last read from its config. */
    private static volatile boolean idle;

    /** Set once DH's config failed to read; DH then counts as busy for good. */
    private static volatile boolean broken;

    /** Level wrappers whose load DH was kept from while idle. */
    private static final Set<Object> SKIPPED = ConcurrentHashMap.newKeySet();

    private DhIdle() {}

    /** Whether DH is idle now. */
    public static boolean idle() {
        return idle;
    }

    /** Whether DH should skip a chunk update in this level: while idle, or for a level it never loaded. */
    public static boolean skip(Object level) {
        return idle || (level != null && SKIPPED.contains(level));
    }

    /** Whether DH should skip loading this level; a skipped level is remembered for a late load. */
    public static boolean skipLevel(Object level) {
        if (!idle || level == null) {
            return false;
        }
        SKIPPED.add(level);
        return true;
    }

    /** Whether DH should skip player join, leave and level-change events. */
    public static boolean skipPlayers() {
        return idle;
    }

    /** A world is loading: the state is read afresh and no level is skipped yet. */
    public static void worldLoaded() {
        SKIPPED.clear();
        refresh();
    }

    /** Reads DH's config again and returns whether DH is idle. */
    static boolean refresh() {
        idle = !broken && readIdle();
        return idle;
    }

    /** Takes the skipped levels out, for DhLateLevels to load. */
    static List<Object> takeSkipped() {
        List<Object> levels = new ArrayList<>(SKIPPED);
        SKIPPED.removeAll(levels);
        return levels;
    }

    /**
     * True when DH's rendering and distant generation are both off. Read by reflection, as DH's
     * API is not compiled against; no configs yet reads as busy.
     */
    private static boolean readIdle() {
        try {
            Class<?> delayed = Class.forName("com.seibel.distanthorizons.api.DhApi$Delayed");
            Object configs = delayed.getField("configs").get(null);
            if (configs == null) {
                return false;
            }
            Object graphics = configs.getClass().getMethod("graphics").invoke(configs);
            Object generator = configs.getClass().getMethod("worldGenerator").invoke(configs);
            return Boolean.FALSE.equals(value(graphics, "renderingEnabled"))
                    && Boolean.FALSE.equals(value(generator, "enableDistantGeneration"));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            broken = true;
            LOGGER.warn("Could not read Distant Horizons' config; it keeps running while idle", e);
            return false;
        }
    }

    /** {@code group.name().getValue()}, by reflection. */
    private static Object value(Object group, String name) throws ReflectiveOperationException {
        Object setting = group.getClass().getMethod(name).invoke(group);
        return setting.getClass().getMethod("getValue").invoke(setting);
    }
}
