/*
 * Answers whether any loaded chunk section near a position could hold a block of one tag, so a
 * caller can skip a costly per-block scan when the answer is no. It walks every chunk column the
 * box covers in X and Z, then each section in the clamped vertical range, and stops at the first
 * match. A false answer means no loaded section in range had one.
 */
package com.lorrato.abyssalascentcore.compat.undergarden;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkStatus;

/**
 * A cheap pre-check before a block-by-block scan: asks the loaded chunk
 * sections around a position whether any of them holds a block of the tag
 * the scan looks for.
 */
public final class RepelScan {
	private RepelScan() {}

	/**
	 * Whether a {@code radius}×{@code height} box around {@code origin} may hold
	 * a block of the tag. Only loaded chunks are asked, and only the sections
	 * inside the level's height.
	 */
	public static boolean mayContain(Level level, BlockPos origin, int radius, int height) {
		var minSection = level.m_151560_();
		// One less than the value the level gives, because the Y loop below includes both of its
		// bounds.
		var maxSection = level.m_151561_() - 1;
		// minY and maxY are clamped to minSection..maxSection so no section outside the level is
		// asked for; if the box lies wholly above or below the level, minY ends up past maxY and
		// the Y loop never runs.
		var minY = Math.max(SectionPos.m_123171_(origin.m_123342_() - height), minSection);
		var maxY = Math.min(SectionPos.m_123171_(origin.m_123342_() + height), maxSection);
		for (var cx = SectionPos.m_123171_(origin.m_123341_() - radius);
				cx <= SectionPos.m_123171_(origin.m_123341_() + radius); cx++) {
			for (var cz = SectionPos.m_123171_(origin.m_123343_() - radius);
					cz <= SectionPos.m_123171_(origin.m_123343_() + radius); cz++) {
				var chunk = level.m_6522_(cx, cz, ChunkStatus.f_62326_, false);
				if (chunk == null) continue; // not loaded: nothing to find
				for (var y = minY; y <= maxY; y++) {
					var section = chunk.m_183278_(chunk.m_151566_(y));
					// Sections of only air are skipped; the rest are asked through their palette.
					if (!section.m_188008_()
							&& section.m_63002_(state -> state.m_204336_(BlockTags.f_13084_)))
						return true;
				}
			}
		}
		// Reached only when no loaded section in range matched, including when every chunk in the
		// box was unloaded.
		return false;
	}
}
