// Stand-in for Minecraft's BlockInput: a parsed block state (with the properties given) to test or place.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.pattern.BlockInWorld;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class BlockInput implements Predicate<BlockInWorld> {
    private final BlockState state;
    private final Set<Property<?>> properties;

    public BlockInput(BlockState state, Set<Property<?>> properties) {
        this.state = state;
        this.properties = properties;
    }

    /** getState */
    public BlockState m_114669_() { return state; }
    public Set<Property<?>> m_173523_() { return properties; }

    /** test: same block and the same values for the properties given */
    @Override public boolean test(BlockInWorld block) {
        BlockState other = block.m_61168_();
        if (other.m_60734_() != state.m_60734_()) return false;
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        for (Property<?> p : properties) if (!values.get(p).equals(other.m_61148_().get(p))) return false;
        return true;
    }

    /** place(level, pos, flags) */
    public boolean m_114670_(ServerLevel level, BlockPos pos, int flags) { return level.m_7731_(pos, state, flags); }
}
