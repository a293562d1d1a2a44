// Stand-in for Minecraft's FeatureFlagSet: the set of experimental features a world has on.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    private final Set<String> flags;

    public FeatureFlagSet(Set<String> flags) { this.flags = Set.copyOf(flags); }

    public boolean contains(String flag) { return flags.contains(flag); }
}
