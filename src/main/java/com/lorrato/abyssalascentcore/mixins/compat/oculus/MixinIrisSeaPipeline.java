/*
 * Steers Iris pipeline creation toward per-dimension shader packs. The reported dimension id goes
 * through SeaShaderPack.pipelineId. When createPipeline asks the running pack for a program set,
 * the pack from SeaShaderPack.packFor is used instead, after ShaderPrep, ZonePackPatch and
 * SeaPackPatch learn which dimension is being built. On return, those flags are cleared, the parse
 * cache is trimmed and ShaderPrep is told the build ended. The building state therefore only holds
 * while one pipeline's programs are made.
 */
package com.lorrato.abyssalascentcore.mixins.compat.oculus;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.SeaPackPatch;
import com.lorrato.abyssalascentcore.client.abyssal_sea.render.SeaShaderPack;
import com.lorrato.abyssalascentcore.client.helper.ShaderParseCache;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.ShaderPrep;
import com.lorrato.abyssalascentcore.client.radmagstoric_zone.atmosphere.ZonePackPatch;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.programs.ProgramSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.Iris", remap = false)
public abstract class MixinIrisSeaPipeline {

    @Inject(method = "getCurrentDimension", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void aacore$seaPipelineId(CallbackInfoReturnable<NamespacedId> cir) {
        // Applies on every call: pipelineId receives Iris's id, and its result always replaces it.
        cir.setReturnValue(SeaShaderPack.pipelineId(cir.getReturnValue()));
    }

    @WrapOperation(method = "createPipeline", at = @At(value = "INVOKE", remap = false,
            target = "Lnet/irisshaders/iris/shaderpack/ShaderPack;getProgramSet(Lnet/irisshaders/iris/shaderpack/materialmap/NamespacedId;)Lnet/irisshaders/iris/shaderpack/programs/ProgramSet;"),
            remap = false, require = 0)
    private static ProgramSet aacore$seaPack(ShaderPack running, NamespacedId dimension,
                                             Operation<ProgramSet> original) {
        // mark which patches apply while this dimension's programs are built
        ShaderPrep.building(dimension);
        // Both flags are set, true or false, on every build, so any value left from an earlier
        // dimension is overwritten before programs are made.
        ZonePackPatch.building(SeaShaderPack.isZone(dimension));
        SeaPackPatch.building(SeaShaderPack.isSea(dimension));
        // The substituted pack gets the same dimension id, so getProgramSet still selects that
        // dimension's programs inside it.
        return original.call(SeaShaderPack.packFor(running, dimension), dimension);
    }

    /**
     * A RETURN injection runs only on normal return; if createPipeline throws, the flags set above
     * are not cleared here.
     */
    @Inject(method = "createPipeline", at = @At("RETURN"), remap = false, require = 0)
    private static void aacore$built(CallbackInfoReturnable<?> cir) {
        ZonePackPatch.building(false);
        SeaPackPatch.building(false);
        ShaderParseCache.trim();
        ShaderPrep.built();
    }
}
