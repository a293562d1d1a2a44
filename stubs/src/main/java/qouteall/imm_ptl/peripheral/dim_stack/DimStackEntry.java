// Stand-in for Immersive Portals' DimStackEntry: one dimension of a vertical dimension stack and how it joins its neighbours.
package qouteall.imm_ptl.peripheral.dim_stack;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class DimStackEntry {
    public ResourceKey<Level> dimension;
    public double scale = 1;
    public boolean flipped = false;
    public double horizontalRotation = 0;
    @Nullable public Integer topY;
    @Nullable public Integer bottomY;
    @Nullable public String bedrockReplacementStr;
    public boolean connectsPrevious = true;
    public boolean connectsNext = true;

    public DimStackEntry(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }
}
