/*
 * Intercepts Iris's TransformPatcher in two ways. Programs already prepared by ShaderPrep are
 * served directly; all others get zone, sea and flashlight beam patches in their fragment source.
 * At the head of transform, a prepared result for the same name, stages and parameters cancels the
 * call. Otherwise the inner transformInternal call is wrapped: it is recorded with ShaderPrep
 * under its lock and tried with patched fragments, falling back to the unpatched source. At
 * return, the final fragment is reported to BeamPackPatch.made for each program name.
 */
package com.lorrato.abyssalascentcore.mixins.compat.oculus;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.SeaPackPatch;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.ShaderPrep;
import com.lorrato.abyssalascentcore.client.item.flashlight.BeamPackPatch;
import com.lorrato.abyssalascentcore.client.radmagstoric_zone.atmosphere.ZonePackPatch;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.EnumMap;
import java.util.Map;

import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.irisshaders.iris.pipeline.transform.parameter.Parameters;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.pipeline.transform.TransformPatcher", remap = false)
public abstract class MixinTransformPatcherBeamLight {

    /**
     * Wraps only the inner transformInternal call, so the HEAD and RETURN hooks on transform below
     * surround it. A prepared hit cancels transform before this point.
     */
    @WrapOperation(method = "transform", at = @At(value = "INVOKE",
            target = "Lnet/irisshaders/iris/pipeline/transform/TransformPatcher;"
                    + "transformInternal(Ljava/lang/String;Ljava/util/Map;"
                    + "Lnet/irisshaders/iris/pipeline/transform/parameter/Parameters;)Ljava/util/Map;"),
            remap = false)
    private static Map<PatchShaderType, String> aacore$beamLight(String name,
                                                                 Map<PatchShaderType, String> inputs,
                                                                 Parameters parameters,
                                                                 Operation<Map<PatchShaderType, String>> original) {
        // ShaderPrep.LOCK is held across the record and every patch attempt, serialising them
        // against other holders of the lock. finally releases it even if an attempt throws
        // something that is not caught.
        ShaderPrep.LOCK.lock();
        try {
            // Records the unpatched inputs, before any fragment is swapped in.
            ShaderPrep.record(name, inputs, parameters);
            return aacore$patched(name, inputs, parameters, original);
        } finally {
            ShaderPrep.LOCK.unlock();
        }
    }

    @Unique
    private static Map<PatchShaderType, String> aacore$patched(String name,
                                                               Map<PatchShaderType, String> inputs,
                                                               Parameters parameters,
                                                               Operation<Map<PatchShaderType, String>> original) {
        // This is null when the program has no fragment stage, and it is passed to the patch
        // methods as is.
        String own = inputs.get(PatchShaderType.FRAGMENT);
        // the zone patch takes precedence; the sea patch is only tried when it does not apply
        String zoned = ZonePackPatch.fragment(own);
        if (zoned == null) {
            zoned = SeaPackPatch.fragment(own);
        }
        // When zone or sea applied, the beam patch builds on that result; otherwise it builds on
        // the original fragment. A successful beam attempt therefore carries both patches.
        String base = zoned != null ? zoned : own;
        String beamed = BeamPackPatch.fragment(name, base);
        // try the beam-patched fragment first, then the zone/sea one, then the unpatched inputs
        for (String fragment : new String[]{beamed, zoned}) {
            // Skips patches that returned null. If neither zone nor sea applied, only beamed is
            // tried, and it is based on the original fragment.
            if (fragment == null) {
                continue;
            }
            Map<PatchShaderType, String> result = aacore$tryWith(name, inputs, fragment,
                    parameters, original);
            if (result != null) {
                return result;
            }
        }
        // Reached when every attempt was null, threw or was rejected. The caller's inputs go
        // through unchanged, and an exception from this call propagates.
        return original.call(name, inputs, parameters);
    }

    /**
     * Runs the wrapped transform with only the fragment replaced and returns its result, or null
     * in three cases: the result has no fragment, worksRemembered rejects the produced stages, or
     * the call throws a RuntimeException.
     */
    @Unique
    private static Map<PatchShaderType, String> aacore$tryWith(String name,
                                                               Map<PatchShaderType, String> inputs,
                                                               String fragment,
                                                               Parameters parameters,
                                                               Operation<Map<PatchShaderType, String>> original) {
        // A fresh EnumMap leaves the caller's inputs untouched, so the next attempt and the final
        // fallback still see the original fragment.
        Map<PatchShaderType, String> patched = new EnumMap<>(PatchShaderType.class);
        patched.putAll(inputs);
        patched.put(PatchShaderType.FRAGMENT, fragment);
        try {
            Map<PatchShaderType, String> result = original.call(name, patched, parameters);
            // a missing fragment or a rejected program counts as a failed attempt
            String made = result == null ? null : result.get(PatchShaderType.FRAGMENT);
            // Every produced stage is passed to worksRemembered; stages the result lacks are null.
            return made != null && BeamPackPatch.worksRemembered(name,
                    result.get(PatchShaderType.VERTEX), result.get(PatchShaderType.GEOMETRY),
                    result.get(PatchShaderType.TESS_CONTROL),
                    result.get(PatchShaderType.TESS_EVAL), made) ? result : null;
        } catch (RuntimeException e) {
            // Only RuntimeException is caught. Other throwables leave this method and reach the
            // outer finally, which still releases the lock.
            BeamPackPatch.failed(name, e);
            return null;
        }
    }

    // returns an already prepared result from ShaderPrep instead of transforming again
    @Inject(method = "transform", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aacore$prepared(String name, String vertex, String geometry,
                                        String tessControl, String tessEval, String fragment,
                                        Parameters parameters,
                                        CallbackInfoReturnable<Map<PatchShaderType, String>> cir) {
        // Rebuilds the stage map from transform's separate arguments, leaving null stages without
        // a key. A program with only vertex and fragment gives a two-entry map.
        Map<PatchShaderType, String> inputs = new EnumMap<>(PatchShaderType.class);
        if (vertex != null) {
            inputs.put(PatchShaderType.VERTEX, vertex);
        }
        if (geometry != null) {
            inputs.put(PatchShaderType.GEOMETRY, geometry);
        }
        if (tessControl != null) {
            inputs.put(PatchShaderType.TESS_CONTROL, tessControl);
        }
        if (tessEval != null) {
            inputs.put(PatchShaderType.TESS_EVAL, tessEval);
        }
        if (fragment != null) {
            inputs.put(PatchShaderType.FRAGMENT, fragment);
        }
        Map<PatchShaderType, String> ready = ShaderPrep.prepared(name, inputs, parameters);
        if (ready != null) {
            // Cancelling at HEAD returns before the RETURN hook below runs, so a prepared fragment
            // is reported here instead.
            BeamPackPatch.made(name, ready.get(PatchShaderType.FRAGMENT));
            cir.setReturnValue(ready);
        }
    }

    @Inject(method = "transform", at = @At("RETURN"), remap = false)
    private static void aacore$made(String name, String vertex, String geometry,
                                    String tessControl, String tessEval, String fragment,
                                    Parameters parameters,
                                    CallbackInfoReturnable<Map<PatchShaderType, String>> cir) {
        Map<PatchShaderType, String> made = cir.getReturnValue();
        // Reports null when transform returned no map, so BeamPackPatch hears about every program
        // name.
        BeamPackPatch.made(name, made == null ? null : made.get(PatchShaderType.FRAGMENT));
    }
}
