/*
 * Routes ForgeHooks.onLivingTick through LevelEventLock.test under the key living_tick. The
 * boolean the caller receives is whatever LevelEventLock.test returns for the original hook call.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelEventLock;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Serialises the Forge living-tick event.
 */
@Mixin(value = ForgeHooks.class, remap = false)
public abstract class MixinForgeHooksLivingTick
{
    @WrapMethod(method = "onLivingTick", remap = false)
    private static boolean aacore$serialLivingTick(LivingEntity entity, Operation<Boolean> original)
    {
        return LevelEventLock.test("living_tick", () -> original.call(entity));
    }
}
