/*
 * Wraps all four static registerConfig overloads of the target builder so that every call runs
 * inside one shared monitor, AACORE$LOCK. Registrations from different threads therefore run one
 * after another instead of interleaving, whichever overload each thread uses. The arguments and
 * the original body are unchanged; only the locking is added.
 */
package com.lorrato.abyssalascentcore.mixins.compat.unionlib;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.stereowalker.unionlib.config.ConfigObject;
import com.stereowalker.unionlib.mod.MinecraftMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

/** Serializes Union Lib's config registration. */
@Pseudo
@Mixin(targets = "com.stereowalker.unionlib.config.ConfigBuilder", remap = false)
public abstract class MixinConfigBuilderThreadSafe {

    /**
     * One static lock covers every overload, so calls to different overloads still exclude each
     * other, which separate per-overload locks would not.
     */
    @Unique
    private static final Object AACORE$LOCK = new Object();

    @WrapMethod(method = "registerConfig(Ljava/lang/Class;)V", remap = false)
    private static void aacore$registerClass(Class<?> config,
            Operation<Void> original) {
        // Java monitors are reentrant, so if a registration calls another registerConfig overload
        // on the same thread, it re-enters the lock instead of deadlocking.
        synchronized (AACORE$LOCK) {
            original.call(config);
        }
    }

    @WrapMethod(
            method = "registerConfig(Lcom/stereowalker/unionlib/mod/MinecraftMod;Ljava/lang/Class;)V",
            remap = false
    )
    private static void aacore$registerModClass(MinecraftMod mod, Class<?> config,
            Operation<Void> original) {
        synchronized (AACORE$LOCK) {
            // If the original call throws, leaving the synchronized block releases the lock before
            // the exception propagates.
            original.call(mod, config);
        }
    }

    @WrapMethod(
            method = "registerConfig(Lcom/stereowalker/unionlib/config/ConfigObject;)V",
            remap = false
    )
    private static void aacore$registerObject(ConfigObject config,
            Operation<Void> original) {
        synchronized (AACORE$LOCK) {
            original.call(config);
        }
    }

    @WrapMethod(
            method = "registerConfig(Lcom/stereowalker/unionlib/mod/MinecraftMod;Lcom/stereowalker/unionlib/config/ConfigObject;)V",
            remap = false
    )
    private static void aacore$registerModObject(MinecraftMod mod, ConfigObject config,
            Operation<Void> original) {
        synchronized (AACORE$LOCK) {
            original.call(mod, config);
        }
    }
}
