/*
 * Wraps an Immersive Portals chunk-loader consumer for one player. Inside the player's dimension
 * stack, only loaders centred on the player's layer or its direct neighbours reach the original
 * consumer. limit builds both sets once from the stack, and the returned lambda captures them, so
 * a later change of dimension is not reflected.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;

/**
 * Server-side chunk loading of a stacked dimension. For a player in a stacked dimension only
 * the player's own layer and the layers immediately adjacent (±1) are loaded; loaders into
 * dimensions outside the stack pass through unchanged.
 */
public final class StackNeighbourLoading {
	private StackNeighbourLoading() {}

	public static Consumer<ChunkLoader> limit(
			Consumer<ChunkLoader> loaders,
			ServerPlayer player
	) {
		List<DimensionStack.Entry> stack = DimensionStack.stackFor(player.m_9236_());
		ResourceLocation ownDimension = player.m_9236_().m_46472_().m_135782_();

		Set<ResourceLocation> stackDimensions = new HashSet<>();
		Set<ResourceLocation> allowedNeighbours = new HashSet<>();
		for (int index = 0; index < stack.size(); ++index) {
			var layer = stack.get(index);
			stackDimensions.add(layer.dimension());
			// Example: with stack [A, B, C, D] and the player in B, A, B and C are allowed and D
			// is dropped. Dimensions outside the stack still pass.
			if (layer.dimension().equals(ownDimension)) {
				allowedNeighbours.add(ownDimension);
				if (index > 0) {
					allowedNeighbours.add(stack.get(index - 1).dimension());
				}
				if (index + 1 < stack.size()) {
					allowedNeighbours.add(stack.get(index + 1).dimension());
				}
			}
		}
		// An empty set means the player's dimension is not in the stack, so the original consumer
		// is returned unfiltered.
		if (allowedNeighbours.isEmpty()) {
			return loaders;
		}

		return loader -> {
			var dimension = loader.center.dimension.m_135782_();
			if (!stackDimensions.contains(dimension) || allowedNeighbours.contains(dimension)) {
				loaders.accept(loader);
			}
		};
	}

}
