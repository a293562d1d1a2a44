// Stand-in for Reforged (Tiered): the mod holding the reforge tier data.
package com.stereowalker.tiered;

import com.stereowalker.tiered.data.TierDataLoader;

public final class Reforged {
    public static final TierDataLoader TIER_DATA = new TierDataLoader();

    private Reforged() {}
}
