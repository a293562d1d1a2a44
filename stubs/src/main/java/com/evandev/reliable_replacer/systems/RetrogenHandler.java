// Stand-in for Reliable Replacer's RetrogenHandler: replaces the blocks of a loaded chunk that a retrogen rule names.
package com.evandev.reliable_replacer.systems;

import com.evandev.reliable_replacer.data.ReplacementRule;
import com.evandev.reliable_replacer.logic.RuleManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class RetrogenHandler {
    private RetrogenHandler() {}

    public static void processChunk(LevelChunk chunk) {
        ResourceLocation dimension = chunk.m_62953_().m_46472_().m_135782_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = chunk.m_7697_().m_45604_();
        int baseZ = chunk.m_7697_().m_45605_();
        for (int y = chunk.m_141937_(); y < chunk.m_151558_(); y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    pos.m_122178_(baseX + x, y, baseZ + z);
                    BlockState state = chunk.m_8055_(pos);
                    List<ReplacementRule> rules = RuleManager.RULES_BY_BLOCK.get(state.m_60734_());
                    if (rules == null) continue;
                    for (ReplacementRule rule : rules) {
                        if (rule.shouldRunRetrogen() && rule.appliesIn(dimension)) {
                            chunk.m_6978_(pos, rule.replacement, false);
                            break;
                        }
                    }
                }
            }
        }
    }
}
