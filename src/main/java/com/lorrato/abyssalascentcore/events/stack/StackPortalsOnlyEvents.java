/*
 * Cancels joins by entities that PortalEntities.isPortal recognises, but only while
 * PerformanceConfig.stackPortalsOnly() is on; every other join passes untouched. The config is
 * read on each join, so switching it affects later joins without registering anything again.
 */
package com.lorrato.abyssalascentcore.events.stack;

import com.lorrato.abyssalascentcore.compat.immersive_portals.PortalEntities;
import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Performance gate for Immersive Portals entities. When {@code stackPortalsOnly} is enabled, portal
 * entities are refused when they try to join a server level.
 */
public final class StackPortalsOnlyEvents {
	private StackPortalsOnlyEvents() {}

	/**
	 * Cancel portal entities joining a server level while the mode is active. Other entity joins pass through.
	 */
	@SubscribeEvent
	public static void onEntityJoin(EntityJoinLevelEvent event) {
		if (event.getLevel().m_5776_()) return;
		if (!PerformanceConfig.stackPortalsOnly()) return;
		if (PortalEntities.isPortal(event.getEntity())) {
			event.setCanceled(true);
		}
	}
}
