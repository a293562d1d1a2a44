// Stand-in for Minecraft's StructureProcessorType: the codec of a structure processor kind.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

public interface StructureProcessorType<P extends StructureProcessor> {
    /**
     * Unlike Minecraft, these types are bare lambdas that are never registered in any registry.
     */
    StructureProcessorType<BlockIgnoreProcessor> f_74456_ = () -> BlockIgnoreProcessor.f_74043_;
    StructureProcessorType<JigsawReplacementProcessor> f_74459_ = () -> JigsawReplacementProcessor.f_74121_;
    StructureProcessorType<ProtectedBlockProcessor> f_163776_ = () -> ProtectedBlockProcessor.f_163750_;
    StructureProcessorType<NopProcessor> f_74461_ = () -> NopProcessor.f_74171_;

    Codec<P> m_74469_();
}
