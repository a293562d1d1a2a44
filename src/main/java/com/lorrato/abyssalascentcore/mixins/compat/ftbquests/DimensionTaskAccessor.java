/*
 * Mixin accessor interface that exposes DimensionTask's private dimension field; callers cast a
 * DimensionTask to this interface and call aacore$dimension() to read the configured
 * ResourceKey<Level>.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import dev.ftb.mods.ftbquests.quest.task.DimensionTask;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads a dimension task's configured dimension, which FTB Quests keeps in a private field.
 */
@Mixin(value = DimensionTask.class, remap = false)
public interface DimensionTaskAccessor {
    @Accessor(value = "dimension", remap = false)
    ResourceKey<Level> aacore$dimension();
}
