/*
 * Owns one PartEntityGrid per ServerLevel, exposes it through PartEntityGridHolder, and steps it
 * at the head of every level tick. getPartEntities results are filtered afterwards. When
 * PartQueryBox.current() holds a box and the partEntityGrid option is on, the original collection
 * and that box go to the grid's near method, and its result replaces the return value.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.compat.performance.PartEntityGrid;
import com.lorrato.abyssalascentcore.compat.performance.PartEntityGridHolder;
import com.lorrato.abyssalascentcore.compat.performance.PartQueryBox;
import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.Collection;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Advances {@link PartEntityGrid} each tick and, while a query box is set (see
 * {@link PartQueryBox}), narrows the returned part entities to those near that box.
 */
@Mixin(ServerLevel.class)
public abstract class MixinServerLevelPartGrid implements PartEntityGridHolder {

    /**
     * Created with the level and never reassigned, so aacore$partGrid always returns the same
     * instance.
     */
    @Unique
    private final PartEntityGrid aacore$grid = new PartEntityGrid();

    @Override
    public PartEntityGrid aacore$partGrid() {
        return this.aacore$grid;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void aacore$gridNextTick(BooleanSupplier hasTime, CallbackInfo ci) {
        // Runs before the rest of the level tick, so the grid has advanced before this tick's
        // queries.
        this.aacore$grid.nextTick();
    }

    /**
     * remap = false matches the target by its plain name. require = 0 keeps the mixin valid if no
     * such method is found.
     */
    @Inject(method = "getPartEntities", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void aacore$nearQueryBox(CallbackInfoReturnable<Collection<PartEntity<?>>> cir) {
        AABB box = PartQueryBox.current();
        // With no box set, or with the option off, the unfiltered collection is returned as it
        // was.
        if (box == null || !PerformanceConfig.partEntityGrid()) {
            return;
        }

        // The original method has already built its collection; near receives it together with the
        // box.
        cir.setReturnValue(this.aacore$grid.near(cir.getReturnValue(), box));
    }
}
