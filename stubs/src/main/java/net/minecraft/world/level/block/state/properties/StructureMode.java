// Stand-in for Minecraft's StructureMode: the modes of a structure block.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum StructureMode implements StringRepresentable {
    SAVE, LOAD, CORNER, DATA;

    @Override
    public String m_7912_() {
        return name().toLowerCase(Locale.ROOT);
    }
}
