/*
 * Injects at the head of ChunkSerializer.read and passes the raw chunk tag to
 * StructureRenames.migrate before vanilla parses any of it. Because it runs first, every change
 * migrate makes to the tag is what read then sees, and the returned ProtoChunk is left entirely to
 * vanilla. The hook fires for every chunk read, so migrate has to handle tags that need no change.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.worldgen.structures.StructureRenames;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Migrates renamed structure keys in a saved chunk's tag before
 * {@link ChunkSerializer#read} reads it.
 */
@Mixin(ChunkSerializer.class)
public abstract class MixinChunkSerializerStructureRenames {
    @Inject(method = "read", at = @At("HEAD"))
    private static void aacore$renameStructures(ServerLevel level, PoiManager poi, ChunkPos pos, CompoundTag tag, CallbackInfoReturnable<ProtoChunk> cir) {
        StructureRenames.migrate(tag);
    }
}
