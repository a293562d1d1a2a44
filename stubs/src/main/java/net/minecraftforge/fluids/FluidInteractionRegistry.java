// Stand-in for Forge's FluidInteractionRegistry: what happens where fluids of two types meet (kept per fluid type).
package net.minecraftforge.fluids;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class FluidInteractionRegistry {
    private static final Map<FluidType, List<InteractionInformation>> INTERACTIONS = new IdentityHashMap<>();

    private FluidInteractionRegistry() {}

    public static synchronized void addInteraction(FluidType source, InteractionInformation interaction) {
        INTERACTIONS.computeIfAbsent(source, s -> new ArrayList<>()).add(interaction);
    }

    /** One interaction: when it applies, and what it then does. */
    public record InteractionInformation(HasFluidInteraction predicate, FluidInteraction interaction) {}

    @FunctionalInterface
    public interface HasFluidInteraction {
        boolean test(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos currentPos,
                     net.minecraft.core.BlockPos relativePos, net.minecraft.world.level.material.FluidState currentState);
    }

    @FunctionalInterface
    public interface FluidInteraction {
        void interact(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos currentPos,
                      net.minecraft.core.BlockPos relativePos, net.minecraft.world.level.material.FluidState currentState);
    }
}
