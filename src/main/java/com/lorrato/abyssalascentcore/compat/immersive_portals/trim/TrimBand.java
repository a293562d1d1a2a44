/*
 * Packs a section range into one int, with low in the upper 16 bits and high in the lower 16,
 * while -1 marks the whole chunk. NeighbourTrim produces these values and TrimmedChunkPackets
 * reads them.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals.trim;

/**
 * The band of sections sent for a stack neighbour, packed as its lowest and highest section
 * index (both inclusive); {@link #FULL} stands for the whole chunk.
 */
public final class TrimBand {
	public static final int FULL = -1;

	private TrimBand() {}

	public static int of(int low, int high) {
		// Example: of(3, 5) gives 0x00030005; low reads back 3 and high reads back 5.
		return low << 16 | high & 0xffff;
	}

	public static int low(int band) {
		return band >>> 16;
	}

	public static int high(int band) {
		return band & 0xffff;
	}

	public static boolean contains(int band, int sectionIndex) {
		return band == FULL || sectionIndex >= low(band) && sectionIndex <= high(band);
	}

	/** Whether {@code inner}'s range lies within {@code outer}'s. */
	public static boolean covers(int outer, int inner) {
		if (outer == FULL) {
			return true;
		}

		// A FULL inner band is covered only by a FULL outer one.
		return inner != FULL && low(inner) >= low(outer) && high(inner) <= high(outer);
	}

	/**
	 * Like {@link #contains} for light section indices, which also take in the light sections
	 * bordering the band.
	 */
	public static boolean containsLight(int band, int sectionIndex) {
		// The range reaches two past high to match the BitSet that TrimmedChunkPackets.cut marks.
		// Example: band 3..5 accepts light indices 3 to 7.
		return band == FULL || sectionIndex >= low(band) && sectionIndex <= high(band) + 2;
	}
}
