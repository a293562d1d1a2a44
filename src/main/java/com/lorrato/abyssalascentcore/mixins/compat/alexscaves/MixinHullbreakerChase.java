/*
 * Gives AC's HullbreakerEntity the HullbreakerRetreat methods, delegating nearly all of them to
 * one HullbreakerHunt per entity that is created on first use. The hunt is built from the entity,
 * its f_21345_ field and the shadowed setInterestLevel, so it can change the entity's interest
 * level. At the end of each m_8119_ call the hunt's tick runs, advancing whatever state the other
 * calls have set.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerHunt;
import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerRetreat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity", remap = false)
public abstract class MixinHullbreakerChase extends WaterAnimal implements HullbreakerRetreat {

    /**
     * Shadowed from the target so the hunt can set interest through a method reference and
     * aacore$interest can read it.
     */
    @Shadow(remap = false) public abstract void setInterestLevel(int interest);
    @Shadow(remap = false) public abstract int getInterestLevel();

    /**
     * Exists only to satisfy the WaterAnimal superclass; Mixin does not run a mixin class's
     * constructor on the real entity.
     */
    protected MixinHullbreakerChase(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * One hunt per hullbreaker, held on the entity itself and null until first use.
     */
    @Unique private HullbreakerHunt aacore$hunt;

    @Unique
    private HullbreakerHunt aacore$hunt() {
        // Any delegate or the tick can create the hunt first, and every later call reuses the same
        // instance.
        if (aacore$hunt == null) {
            aacore$hunt = new HullbreakerHunt(this, this.f_21345_, this::setInterestLevel);
        }
        return aacore$hunt;
    }

    @Override public void aacore$retreatFrom(Entity submarine) { aacore$hunt().retreatFrom(submarine); }
    @Override public boolean aacore$isRetreating() { return aacore$hunt().isRetreating(); }

    @Override public void aacore$provoke(Player player) { aacore$hunt().provoke(player); }
    @Override public void aacore$lockOn(Player player) { aacore$hunt().lockOn(player); }
    @Override public int aacore$lockedOn() { return aacore$hunt().lockedOn(); }
    @Override public void aacore$graceAfterBreak(Entity submarine, Entity crew) {
        aacore$hunt().graceAfterBreak(submarine, crew);
    }

    @Override
    public void aacore$ping(Player player, double distance) { aacore$hunt().ping(player, distance); }
    /**
     * Reads interest straight from the entity, so it reflects changes made by the hunt or by the
     * entity's own code.
     */
    @Override public int aacore$interest() { return this.getInterestLevel(); }
    @Override public void aacore$calm() { aacore$hunt().calm(); }

    /**
     * At TAIL the hunt ticks after the entity's own m_8119_ logic, so its changes are the last
     * ones made in that tick.
     */
    @Inject(method = "m_8119_", at = @At("TAIL"), remap = false)
    private void aacore$tickHunt(CallbackInfo ci) {
        aacore$hunt().tick();
    }
}
