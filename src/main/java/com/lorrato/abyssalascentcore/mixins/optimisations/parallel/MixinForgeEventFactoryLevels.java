/*
 * Each wrapper hands the original Forge event call to LevelEventLock.run under a named key instead
 * of calling it directly, so the event fires inside whatever exclusion LevelEventLock applies to
 * that key. Pre and post level ticks share the key level_tick, and player pre and post ticks share
 * player_tick. Arguments reach the original unchanged, and nothing is returned.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelEventLock;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Serialises the Forge level and player tick events, so their handlers never run concurrently when levels tick in parallel.
 */
@Mixin(value = ForgeEventFactory.class, remap = false)
public abstract class MixinForgeEventFactoryLevels
{
    @WrapMethod(method = "onPreLevelTick", remap = false)
    private static void aacore$serialPreLevelTick(Level level, BooleanSupplier haveTime, Operation<Void> original)
    {
        // The lambda forwards the same level and haveTime, so handlers see exactly the arguments
        // the unwrapped method would have passed.
        LevelEventLock.run("level_tick", () -> original.call(level, haveTime));
    }

    @WrapMethod(method = "onPostLevelTick", remap = false)
    private static void aacore$serialPostLevelTick(Level level, BooleanSupplier haveTime, Operation<Void> original)
    {
        LevelEventLock.run("level_tick", () -> original.call(level, haveTime));
    }

    /**
     * The player events use a key that is separate from the level events.
     */
    @WrapMethod(method = "onPlayerPreTick", remap = false)
    private static void aacore$serialPlayerPreTick(Player player, Operation<Void> original)
    {
        LevelEventLock.run("player_tick", () -> original.call(player));
    }

    @WrapMethod(method = "onPlayerPostTick", remap = false)
    private static void aacore$serialPlayerPostTick(Player player, Operation<Void> original)
    {
        LevelEventLock.run("player_tick", () -> original.call(player));
    }
}
