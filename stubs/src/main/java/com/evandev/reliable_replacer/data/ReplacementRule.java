// Stand-in for Reliable Replacer's ReplacementRule: what a block becomes, in which dimensions, and whether retrogen applies it.
package com.evandev.reliable_replacer.data;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class ReplacementRule {
    public final BlockState replacement;
    public final Set<ResourceLocation> parsedDimensions;
    private final boolean retrogen;

    public ReplacementRule(BlockState replacement, Set<ResourceLocation> parsedDimensions, boolean retrogen) {
        this.replacement = replacement;
        this.parsedDimensions = parsedDimensions;
        this.retrogen = retrogen;
    }

    public boolean shouldRunRetrogen() { return retrogen; }

    /** An empty dimension set means every dimension. */
    public boolean appliesIn(ResourceLocation dimension) {
        return parsedDimensions.isEmpty() || parsedDimensions.contains(dimension);
    }
}
