// Stand-in for Forge's TierSortingRegistry: whether a tool tier is high enough to get drops from a block.
package net.minecraftforge.common;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.block.state.BlockState;

public class TierSortingRegistry {
    /**
     * The vanilla levels: a block tagged needs-diamond wants level 3, needs-iron level 2,
     * needs-stone level 1; a tier's own "needs" tag also counts only for tiers at least that high.
     */
    public static boolean isCorrectTierForDrops(Tier tier, BlockState state) {
        int level = tier.m_6604_();
        if (level < 3 && state.m_204336_(BlockTags.f_144284_)) return false;
        if (level < 2 && state.m_204336_(BlockTags.f_144285_)) return false;
        if (level < 1 && state.m_204336_(BlockTags.f_144286_)) return false;
        return true;
    }
}
