// Stand-in for Reliable Replacer's RuleManager: the loaded rules by the block they replace, swapped whole on reload.
package com.evandev.reliable_replacer.logic;

import com.evandev.reliable_replacer.data.ReplacementRule;

import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;

public final class RuleManager {
    public static volatile Map<Block, List<ReplacementRule>> RULES_BY_BLOCK = Map.of();

    private RuleManager() {}
}
