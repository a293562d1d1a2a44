/*
 * Runs at the head of Architectury's EventFactory.invokeMethod and passes the listener, method and
 * argument array to FastListenerInvoke.invoke. A non-null Result cancels the original and returns
 * result.value() as the call's result. A null Result lets the reflective invoke run as usual.
 */
package com.lorrato.abyssalascentcore.mixins.compat.architectury;

import com.lorrato.abyssalascentcore.compat.performance.FastListenerInvoke;

import java.lang.reflect.Method;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link FastListenerInvoke} call the listener; when it returns no
 * result, Architectury's own reflective invoke runs.
 */
@Pseudo
@Mixin(targets = "dev.architectury.event.EventFactory", remap = false)
public abstract class MixinEventFactoryCachedInvoke {

    @Inject(method = "invokeMethod(Ljava/lang/Object;"
                    + "Ljava/lang/reflect/Method;"
                    + "[Ljava/lang/Object;)Ljava/lang/Object;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void aacore$cachedInvoke(Object listener, Method method,
                                            Object[] args,
                                            CallbackInfoReturnable<Object> cir) {
        FastListenerInvoke.Result result =
                FastListenerInvoke.invoke(listener, method, args);
        // The test is on the Result and not on its value, so a handled call whose value is null
        // still skips the original.
        if (result != null) {
            cir.setReturnValue(result.value());
        }
    }
}
