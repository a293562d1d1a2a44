/*
 * Decides once, at the head of serverAiStep, whether the mob thinks this tick and stores the
 * answer in aacore$thinkSkipped. Wrappers around the goal selector tick and customServerAiStep,
 * later in the same step, then read that flag. Staged creatures take their stride from
 * StagedCreatureAi. Other eligible mobs take it from interval(), which maps the distance to the
 * nearest player onto a stride of 1, 2, 4 or 8. aacore$thinksOn spreads the thinking ticks across
 * mobs using m_19879_(). Path ticking is gated separately by StagedCreatureAi.skipPath.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayers;
import com.lorrato.abyssalascentcore.compat.prehistoric.StagedCreatureAi;
import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.pack.abyss.AbyssConduits;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets distant or idle mobs choose goals, recompute paths and run some brains only
 * every few ticks, with the interval growing with the distance to the nearest player.
 */
@Mixin(Mob.class)
public abstract class MixinMobDistantAi {

    /**
     * Written at the head of serverAiStep and read by the wrappers during the same call.
     */
    @Unique
    private boolean aacore$thinkSkipped;

    @Unique
    private static final int IDLE_CHOOSE_EVERY = 4;

    @Inject(method = "serverAiStep", at = @At("HEAD"))
    private void aacore$decideThinking(CallbackInfo ci) {
        // Reset first so that a true value from a previous tick never carries over into an early
        // return.
        this.aacore$thinkSkipped = false;
        Mob self = (Mob) (Object) this;

        // Staged creatures take this branch and return, so the exclusions below never apply to
        // them.
        if (StagedCreatureAi.isStaged(self) && PerformanceConfig.stagedAiEnabled()) {
            int stride = StagedCreatureAi.thinkInterval(self);
            if (ZoneLayers.inEmptyLayer(self)) {
                // In an empty zone layer the stride is at least 8: a stride of 2 becomes 8, while
                // 16 stays 16.
                stride = Math.max(stride, 8);
            }

            this.aacore$thinkSkipped = stride > 1 && !aacore$thinksOn(self, stride);
            return;
        }

        // Mobs that keep full AI every tick are those where throttling is off, vanilla-namespace
        // types, mobs with m_5448_() set, those where m_20159_(), m_20160_() or m_21523_() holds,
        // villagers, and tamables whose m_21824_() is true.
        if (!PerformanceConfig.aiThrottleEnabled() || aacore$isVanilla(self) || self.m_5448_() != null
                || self.m_20159_() || self.m_20160_() || self.m_21523_()
                || self instanceof AbstractVillager
                || (self instanceof TamableAnimal tamable && tamable.m_21824_())) {
            return;
        }

        int interval = ZoneLayers.inEmptyLayer(self) ? 8 : interval(self);
        if (interval > 1) {
            this.aacore$thinkSkipped = !aacore$thinksOn(self, interval);
        }
    }

    @Unique
    private static boolean aacore$isVanilla(Mob mob) {
        // Uses the registry key of the mob's type. Any mob in the minecraft namespace is never
        // throttled by this path.
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
        return "minecraft".equals(id.m_135827_());
    }

    @Unique
    private static boolean aacore$thinksOn(Mob mob, int interval) {
        // Even intervals are staggered on a two-tick clock. For interval 8, a mob thinks when
        // (f_19797_ / 2 + m_19879_()) % 4 == 0. With m_19879_() = 5, the values f_19797_ = 6 and
        // f_19797_ = 7 both give (3 + 5) % 4 = 0, so it thinks on those two ticks. Odd intervals
        // ignore the id, so all such mobs think on the same ticks.
        return interval % 2 == 0
                ? (mob.f_19797_ / 2 + mob.m_19879_()) % (interval / 2) == 0
                : mob.f_19797_ % interval == 0;
    }

    @Unique
    private static int interval(Mob mob) {
        // Mobs in a zone scale the start distance by zoneThrottleScale().
        boolean inZone = StagedCreatureAi.inZone(mob);
        double start = PerformanceConfig.aiThrottleStartDistance()
                * (inZone ? PerformanceConfig.zoneThrottleScale() : 1.0);
        Player nearest = mob.m_9236_().m_45930_(mob, -1);
        // With no player in the level, the mob gets the longest interval.
        if (nearest == null) {
            return 8;
        }

        double dist2 = nearest.m_20280_(mob);
        // Distances are compared squared, with no square root taken. Inside the start distance the
        // mob thinks every tick.
        if (dist2 < start * start) {
            return 1;
        }

        // If the nearest player's m_146892_() position is under 100 from a conduit by
        // AbyssConduits.distance, the start distance is scaled and tested again.
        if (AbyssConduits.distance(mob.m_9236_(), nearest.m_146892_()) < 100.0) {
            start *= PerformanceConfig.aiThrottleConduitScale();
        }

        if (dist2 < start * start) {
            return 1;
        }

        // The bands are by squared distance. Under 1.5 times start gives 2, under 2 times start
        // gives 4, and beyond that gives 8. With start 32, a player 40 away (1600 < 2304) gives 2,
        // and a player 70 away (4900 ≥ 4096) gives 8.
        return dist2 < start * start * 2.25 ? 2 : dist2 < start * start * 4.0D ? 4 : 8;
    }

    @WrapOperation(method = "serverAiStep",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/goal/GoalSelector;tick()V"))
    private void aacore$maybeChoose(GoalSelector selector, Operation<Void> original) {
        if (!this.aacore$thinkSkipped) {
            original.call(selector);
            return;
        }

        Mob self = (Mob) (Object) this;
        // Staggered: on half the ticks a mob with no running goal may still choose one.
        if (((self.f_19797_ / 2 + self.m_19879_()) % 2 == 0) && selector.m_25386_().findAny().isEmpty()) {
            original.call(selector);
        } else {
            // Goals for which m_8045_() is false get m_8041_. The stream is collected with toList
            // first, so those calls act on a fixed list rather than the live stream.
            selector.m_25386_().filter(goal -> !goal.m_8045_()).toList().forEach(WrappedGoal::m_8041_);
            // Called on every skipped tick that does not choose, so this selector step still
            // happens each tick.
            selector.m_186081_(true);
        }
    }

    @WrapOperation(method = "serverAiStep",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/ai/goal/GoalSelector;tickRunningGoals(Z)V"))
    private void aacore$maybeRunGoals(GoalSelector selector, boolean allowGoalTick, Operation<Void> original) {
        original.call(selector, allowGoalTick);
    }

    @WrapOperation(method = "serverAiStep",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/navigation/PathNavigation;tick()V"))
    private void aacore$maybePath(PathNavigation navigation, Operation<Void> original) {
        // Gated only by StagedCreatureAi.skipPath, independent of aacore$thinkSkipped.
        if (!StagedCreatureAi.skipPath((Mob) (Object) this)) {
            original.call(navigation);
        }
    }

    @WrapOperation(method = "serverAiStep",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Mob;customServerAiStep()V"))
    private void aacore$maybeBrain(Mob self, Operation<Void> original) {
        // On a skipped tick, only frogs, tadpoles, axolotls and goats lose their
        // customServerAiStep. Every other mob runs it on every tick.
        if (!this.aacore$thinkSkipped || (!(self instanceof Frog) && !(self instanceof Tadpole)
                && !(self instanceof Axolotl) && !(self instanceof Goat))) {
            original.call(self);
        }
    }
}
