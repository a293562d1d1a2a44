// Stand-in for Minecraft's StructureType: the codec of a structure kind.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public interface StructureType<S extends Structure> {
    Codec<S> m_226885_();
}
