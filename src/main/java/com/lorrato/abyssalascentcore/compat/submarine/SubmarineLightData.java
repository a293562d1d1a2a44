/*
 * Level SavedData stored under NAME that holds light block positions as packed longs under
 * "Positions". get loads the data or creates it. add and remove mark it dirty only when the set
 * really changed, so it is written on the next save.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Positions of the light blocks placed for submarine lights in a level, saved with the level;
 * {@link SubmarineLights} removes them again.
 */
public final class SubmarineLightData extends SavedData {
    private static final String NAME = "abyssalascentcore_submarine_lights";

    private final Set<BlockPos> positions = new HashSet<>();

    public static SubmarineLightData get(final ServerLevel level) {
        return level.m_8895_().m_164861_(SubmarineLightData::load, SubmarineLightData::new, NAME);
    }

    private static SubmarineLightData load(final CompoundTag tag) {
        SubmarineLightData data = new SubmarineLightData();
        for (long packed : tag.m_128467_("Positions")) {
            data.positions.add(BlockPos.m_122022_(packed));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        tag.m_128388_("Positions", positions.stream().mapToLong(BlockPos::m_121878_).toArray());
        return tag;
    }

    public boolean contains(final BlockPos pos) {
        return positions.contains(pos);
    }

    public void add(final BlockPos pos) {
        // The set is a HashSet, so adding a known position changes nothing and does not mark the
        // data for saving.
        if (positions.add(pos.m_7949_())) {
            m_77762_();
        }
    }

    public void remove(final BlockPos pos) {
        if (positions.remove(pos)) {
            m_77762_();
        }
    }

    /**
     * Returns the live set, not a copy. SubmarineLights collects the positions first and calls
     * remove afterwards, because removing while this set is iterated would throw.
     */
    public Set<BlockPos> positions() {
        return positions;
    }
}
