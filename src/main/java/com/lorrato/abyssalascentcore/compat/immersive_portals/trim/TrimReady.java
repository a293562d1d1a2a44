/*
 * Records which of the four Parts have been applied; ready turns true only once all of them are
 * in. fail sets a permanent broken flag that ready() also checks. Nothing clears broken again, so
 * cutting stays off after a failure.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals.trim;

import com.mojang.logging.LogUtils;

import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Arms cut chunk sending once every part has been applied. A failure disarms it for good, after
 * which chunks are sent whole.
 */
public final class TrimReady {
	private static final Logger LOGGER = LogUtils.getLogger();

	public enum Part {
		SENDING,
		CROSSING,
		PACKET,
		UPDATES
	}

	private static final Set<Part> APPLIED = EnumSet.noneOf(Part.class);

	private static volatile boolean ready;

	private static volatile boolean broken;

	private TrimReady() {}

	public static synchronized void applied(Part part) {
		APPLIED.add(part);
		// Synchronized so that concurrent calls add to and count the set consistently. Since
		// APPLIED is a set, the same Part applied twice counts once.
		ready = APPLIED.size() == Part.values().length;
	}

	public static boolean ready() {
		return ready && !broken;
	}

	/** Turns cutting off for good; only the first failure is logged. */
	public static void fail(Throwable error) {
		// A later failure skips the log but still sets broken.
		if (!broken) {
			LOGGER.error("Sending neighbouring stack dimensions cut failed; sending them whole from now on", error);
		}

		broken = true;
	}
}
