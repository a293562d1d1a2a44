/*
 * Accessor and invoker for Immersive Portals' ClientWorldLoader: call its
 * disposeDimensionDynamically and read or write its static isReloadingOtherWorldRenderers flag.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

import qouteall.imm_ptl.core.ClientWorldLoader;

/** Access to Immersive Portals' client world loader: disposing a dimension
 *  and its flag for reloading the other world renderers. */
@Mixin(value = ClientWorldLoader.class, remap = false)
public interface ClientWorldLoaderInvoker {
    /**
     * Mixin replaces the body of this static method with a direct call into ClientWorldLoader.
     */
    @Invoker(value = "disposeDimensionDynamically",
            remap = false)
    static void aacore$dispose(ResourceKey<Level> dimension) {
        // This line runs only if the interface was not processed as a mixin.
        throw new AssertionError();
    }

    /**
     * Reads and writes the static field itself, so a change is seen by all ClientWorldLoader code.
     */
    @Accessor(value = "isReloadingOtherWorldRenderers",
            remap = false)
    static boolean aacore$isReloadingOthers() {
        throw new AssertionError();
    }

    @Accessor(value = "isReloadingOtherWorldRenderers",
            remap = false)
    static void aacore$setReloadingOthers(boolean reloading) {
        throw new AssertionError();
    }
}
