/*
 * Keeps one LevelPlayers snapshot per ServerLevel and replaces it at the head of each tick from
 * m_6907_(). The chunk map and despawn mixins read it through PlayerSnapshotHolder and compare its
 * count with the live list before trusting it.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.compat.performance.LevelPlayers;
import com.lorrato.abyssalascentcore.compat.performance.PlayerSnapshotHolder;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Publishes this tick's {@link LevelPlayers} snapshot at tick start. */
@Mixin(ServerLevel.class)
public abstract class MixinServerLevelPlayerSnapshot implements PlayerSnapshotHolder {

    /**
     * volatile, so a read on another thread sees the latest assigned snapshot. It is null until
     * the first tick.
     */
    @Unique
    private volatile LevelPlayers aacore$players;

    @Override
    public LevelPlayers aacore$players() {
        return this.aacore$players;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void aacore$snapshotPlayers(BooleanSupplier hasTime, CallbackInfo ci) {
        // A new object is built and then assigned in one write, so readers get either the old
        // snapshot or the complete new one.
        this.aacore$players = new LevelPlayers(((ServerLevel) (Object) this).m_6907_());
    }
}
