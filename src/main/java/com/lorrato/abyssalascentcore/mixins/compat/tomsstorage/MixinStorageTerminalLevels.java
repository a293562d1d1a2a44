/*
 * Keeps a copy of the terminal's items map for callers whose level LevelParallel.foreign reports
 * as foreign. The HEAD and TAIL hooks bracket each updateServer call: the first records whether
 * updateItems was set on entry, and the second copies items into aacore$published only after such
 * ticks. Foreign getStacks calls return that copy and set updateItems, so the next updateServer
 * counts as a rebuild tick.
 */
package com.lorrato.abyssalascentcore.mixins.compat.tomsstorage;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gives callers from a foreign level a copy of the terminal's last rebuilt item map. */
@Pseudo
@Mixin(targets = "com.tom.storagemod.tile.StorageTerminalBlockEntity", remap = false)
public abstract class MixinStorageTerminalLevels {

    @Shadow
    private Map items;

    @Shadow
    private boolean updateItems;

    /**
     * This is volatile so a reader on another thread sees the completed copy once it is assigned.
     * It stays null until the first rebuild tick finishes.
     */
    @Unique
    private volatile Map<?, ?> aacore$published;

    @Unique
    private boolean aacore$rebuilding;

    @Inject(method = "updateServer", at = @At("HEAD"), remap = false, require = 0)
    private void aacore$beforeTick(CallbackInfo ci) {
        // The flag is sampled before the original body runs, so the TAIL hook acts on its value at
        // entry rather than on whatever the body leaves.
        aacore$rebuilding = this.updateItems;
    }

    @Inject(method = "updateServer", at = @At("TAIL"), remap = false, require = 0)
    private void aacore$afterTick(CallbackInfo ci) {
        if (aacore$rebuilding) {
            // A new HashMap is built every time, so a reader keeps the copy it fetched even after
            // later ticks replace it.
            aacore$published = new HashMap<>(this.items);
        }
    }

    @Inject(method = "getStacks", at = @At("HEAD"), cancellable = true, remap = false,
            require = 0)
    private void aacore$otherLevel(CallbackInfoReturnable<Map> cir) {
        if (LevelParallel.foreign(((BlockEntity) (Object) this).m_58904_())) {
            this.updateItems = true;
            Map<?, ?> copy = aacore$published;
            // Before any rebuild tick has finished, a foreign caller gets an empty map instead of
            // null; same-level callers fall through to the original method.
            cir.setReturnValue(copy != null ? copy : new HashMap<>());
        }
    }
}
