// Stand-in for Waystones' IWaystone: a waystone's dimension and position.
package net.blay09.mods.waystones.api;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface IWaystone {
    ResourceKey<Level> getDimension();

    BlockPos getPos();
}
