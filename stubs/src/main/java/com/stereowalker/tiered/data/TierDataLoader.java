// Stand-in for Reforged's tier data loader: the loaded reforge tiers by id.
package com.stereowalker.tiered.data;

import com.stereowalker.tiered.api.PotentialAttribute;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TierDataLoader {
    private final Map<ResourceLocation, PotentialAttribute> tiers = new LinkedHashMap<>();

    public Map<ResourceLocation, PotentialAttribute> getTiers() {
        return tiers;
    }
}
