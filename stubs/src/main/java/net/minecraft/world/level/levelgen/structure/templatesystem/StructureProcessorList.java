// Stand-in for Minecraft's StructureProcessorList: a named chain of processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

public class StructureProcessorList {
    private final List<StructureProcessor> list;

    public StructureProcessorList(List<StructureProcessor> list) { this.list = list; }

    public List<StructureProcessor> m_74425_() { return list; }

    @Override public String toString() { return "ProcessorList[" + list + "]"; }
}
