/*
 * Cuts the chunk data a ClientboundLevelChunkWithLightPacket builds while TrimmedChunkPackets.cut
 * is making it: each section of the chunk being cut that lies outside its band is sized and
 * written as TrimmedChunkPackets gives a blanked section, and only the block entities inside the
 * band go into the data. For every other chunk packet isCut is false and keptBlockEntities hands
 * the map back, so the data is built as before. The static block reports PACKET to TrimReady once
 * the data class loads with this mixin.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimReady;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimmedChunkPackets;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** The packet half of chunk trimming: blanks the cut sections of {@link TrimmedChunkPackets#cut}'s chunk. */
@Mixin(targets = "net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData")
public abstract class MixinChunkPacketDataTrim {
    static {
        TrimReady.applied(TrimReady.Part.PACKET);
    }

    @WrapOperation(method = "calculateChunkSize", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/chunk/LevelChunkSection;getSerializedSize()I"))
    private static int aacore$cutSize(LevelChunkSection section, Operation<Integer> original,
                                      @Local(argsOnly = true) LevelChunk chunk) {
        return TrimmedChunkPackets.isCut(chunk, section) ? TrimmedChunkPackets.cutSize(section) : original.call(section);
    }

    @WrapOperation(method = "extractChunkData", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/chunk/LevelChunkSection;write(Lnet/minecraft/network/FriendlyByteBuf;)V"))
    private static void aacore$writeCut(LevelChunkSection section, FriendlyByteBuf buffer, Operation<Void> original,
                                        @Local(argsOnly = true) LevelChunk chunk) {
        if (TrimmedChunkPackets.isCut(chunk, section)) TrimmedChunkPackets.writeCut(section, buffer);
        else original.call(section, buffer);
    }

    @WrapOperation(method = "<init>(Lnet/minecraft/world/level/chunk/LevelChunk;)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/chunk/LevelChunk;getBlockEntities()Ljava/util/Map;"))
    private Map<BlockPos, BlockEntity> aacore$keptBlockEntities(LevelChunk chunk,
                                                                Operation<Map<BlockPos, BlockEntity>> original) {
        return TrimmedChunkPackets.keptBlockEntities(chunk, original.call(chunk));
    }
}
