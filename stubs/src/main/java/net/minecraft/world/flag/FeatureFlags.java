// Stand-in for Minecraft's FeatureFlags: the feature sets worlds start with.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlags {
    /** DEFAULT_FLAGS: the vanilla feature alone. */
    public static final FeatureFlagSet f_244332_ = new FeatureFlagSet(Set.of("minecraft:vanilla"));

    private FeatureFlags() {}
}
