// Stand-in for Minecraft's PlacementModifierType: the codec of a placement modifier kind.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

public interface PlacementModifierType<P extends PlacementModifier> {
    Codec<P> m_191841_();
}
