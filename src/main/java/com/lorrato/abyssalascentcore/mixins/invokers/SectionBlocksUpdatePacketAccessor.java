/*
 * Reads the sectionPos field of a ClientboundSectionBlocksUpdatePacket, naming the section whose
 * block changes the packet carries.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientboundSectionBlocksUpdatePacket.class)
public interface SectionBlocksUpdatePacketAccessor {
    @Accessor("sectionPos")
    SectionPos aacore$sectionPos();
}
