/*
 * Keeps Crassigyrinus from picking or hurting a Bake Kujira by cancelling those target-change and
 * attack events. Every LOOK_EVERY ticks it also gives an eligible Crassigyrinus without a live
 * target the nearest player within range who is in water and passes its checks. Entity types are
 * compared by registry id, and NOT_PREY lists the protected ids.
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps Crassigyrinus off Bake Kujira and sets it on players it sees in water.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CrassigyrinusHunter {

    public static final ResourceLocation CRASSIGYRINUS =
            new ResourceLocation("fossil", "crassigyrinus");

    private static final int LOOK_EVERY = 10;
    private static final Set<ResourceLocation> NOT_PREY = Set.of(BakeKujiraSize.BAKE_KUJIRA);

    private CrassigyrinusHunter() {}

    /**
     * Matches by the registry key of the entity's type; null never matches.
     */
    public static boolean is(Entity entity) {
        return entity != null
                && CRASSIGYRINUS.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    private static boolean notPrey(Entity entity) {
        return entity != null && NOT_PREY.contains(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (is(event.getEntity()) && notPrey(event.getNewTarget())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (is(attacker) && notPrey(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        // Runs only on every LOOK_EVERY-th tick of the mob's own tick count, and only for a
        // Crassigyrinus that passes the remaining state checks.
        if (!(event.getEntity() instanceof Mob mob)
                || mob.m_9236_().f_46443_
                || mob.f_19797_ % LOOK_EVERY != 0
                || !is(mob) || mob.m_21525_() || !mob.m_20069_()
                || (mob instanceof TamableAnimal tame && tame.m_21824_())) return;
        LivingEntity target = mob.m_5448_();
        // A Bake Kujira target is cleared and treated as none, so a player can be picked on this
        // same tick.
        if (notPrey(target)) { mob.m_6710_(null); target = null; }
        // A live target is kept; the search runs only when there is none.
        if (target != null && target.m_6084_()) return;
        Player seen = nearestSeen(mob);
        if (seen != null) mob.m_6710_(seen);
    }

    /**
     * Starts from the squared attribute range, so only players closer than that count, and a later
     * player at an equal distance replaces an earlier one. Example: a range of 16 gives a cutoff
     * of 256.
     */
    private static Player nearestSeen(Mob mob) {
        double range = mob.m_21133_(Attributes.f_22277_);
        Player nearest = null;
        double nearestSqr = range * range;
        for (Player player : mob.m_9236_().m_6907_()) {
            double distanceSqr = player.m_20280_(mob);
            if (distanceSqr > nearestSqr || !player.m_20069_()
                    || !mob.m_6779_(player) || !mob.m_142582_(player)) continue;
            nearest = player;
            nearestSqr = distanceSqr;
        }
        return nearest;
    }
}
