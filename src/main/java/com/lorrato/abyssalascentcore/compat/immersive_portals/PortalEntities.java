/*
 * Tells whether an entity is an Immersive Portals portal by walking its class hierarchy for a
 * class with the portal's fully qualified name, and caches the answer per entity class.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import net.minecraft.world.entity.Entity;

public final class PortalEntities {

    private static final String PORTAL_CLASS = "qouteall.imm_ptl.core.portal.Portal";

    // Cached per entity class, since the answer for a class cannot change.
    private static final ClassValue<Boolean> IS_PORTAL = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // Walking every superclass up to Object means subclasses of the portal class also
            // count as portals.
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                if (PORTAL_CLASS.equals(c.getName())) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }
    };

    private PortalEntities() {
    }

    /**
     * Identified by name because the class only exists when Immersive Portals is installed.
     */
    public static boolean isPortal(Entity entity) {
        return IS_PORTAL.get(entity.getClass());
    }
}
