/*
 * Sets the aboveGroundTickCount counter of a ServerGamePacketListenerImpl. There is no getter, so
 * callers can only overwrite the counter.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerGamePacketListenerImpl.class)
public interface ServerGamePacketListenerAccessor {
    @Accessor("aboveGroundTickCount")
    void aacore$setAboveGroundTickCount(int ticks);
}
