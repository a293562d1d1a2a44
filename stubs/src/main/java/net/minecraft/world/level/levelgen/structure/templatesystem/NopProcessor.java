// Stand-in for Minecraft's NopProcessor: leaves every block as it is.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

public class NopProcessor extends StructureProcessor {
    public static final NopProcessor f_74174_ = new NopProcessor();
    public static final Codec<NopProcessor> f_74171_ = Codec.unit(() -> f_74174_);

    private NopProcessor() {}

    @Override protected StructureProcessorType<?> m_6953_() { return StructureProcessorType.f_74461_; }
}
