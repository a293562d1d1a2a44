/*
 * Decides which block a carved cave position receives: a non-air choice is kept as it is, and for
 * air the aquifer is asked at that exact point, its answer used only when that state carries a
 * fluid.
 */
package com.lorrato.abyssalascentcore.compat.undergarden;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Carving glue for Undergarden's caves: where a cave would be carved to air,
 * the aquifer gets to fill it with its fluid.
 */
public final class UndergardenCaves {
	private UndergardenCaves() {}

	/** What to carve with: the aquifer's fluid where the chosen block is air and the aquifer has one, else the chosen block. */
	public static BlockState carved(BlockState chosen, Aquifer aquifer, BlockPos pos) {
		// A null choice is passed back unchanged, and the aquifer is consulted only when the
		// chosen block is air.
		if (chosen == null || !chosen.m_60795_()) return chosen;
		var terrain = aquifer.m_207104_(new DensityFunction.SinglePointContext(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), 0.0);
		// A null answer, or a state with no fluid, keeps the chosen air.
		return terrain != null && !terrain.m_60819_().m_76178_() ? terrain : chosen;
	}
}
