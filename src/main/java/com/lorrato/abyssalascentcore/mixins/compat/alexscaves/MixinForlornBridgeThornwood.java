/*
 * Replaces every read of Blocks.f_50009_ in any method of ForlornBridgeStructurePiece with the
 * block from ForlornBridgeLogs.log(). The bridge is then built from whatever that method returns.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.compat.structures.ForlornBridgeLogs;

import net.minecraft.world.level.block.Block;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/// The forlorn bridge reads its block from a vanilla `Blocks` field; this hands it
/// `ForlornBridgeLogs.log()` instead.
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.level.structure.piece.ForlornBridgeStructurePiece", remap = false)
public abstract class MixinForlornBridgeThornwood {

    /**
     * Only GETSTATIC reads of that field are redirected, and method = "*" covers every method.
     * require = 1 makes Mixin fail when applying the mixin if no such read is found, instead of
     * skipping silently.
     */
    @Redirect(
        method = "*",
        at = @At(
            value = "FIELD",
            opcode = Opcodes.GETSTATIC,
            target = "Lnet/minecraft/world/level/block/Blocks;f_50009_:Lnet/minecraft/world/level/block/Block;",
            remap = false
        ),
        remap = false,
        require = 1
    )
    private Block aacore$thornwood() {
        return ForlornBridgeLogs.log();
    }
}
