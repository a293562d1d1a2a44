/*
 * Three Forge event handlers tie damage and targeting to the HullbreakerRetreat interface that the
 * hullbreaker entity implements. When a player hurts a hullbreaker, onHurt calls aacore$lockOn
 * with that player. A direct bite on a player outside a submarine calls aacore$graceAfterBreak.
 * onChangeTarget then vetoes target switches while aacore$lockedOn reports a non-negative id, so
 * the lock only has teeth because the hull itself keeps it between events.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import com.lorrato.abyssalascentcore.items.UnderwaterFlashlightItem;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps a hullbreaker on the player who struck it.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HullbreakerLock {
    private HullbreakerLock() {}

    /**
     * A survival player hurting the hullbreaker becomes its locked target.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        // The handler runs at lowest priority, so every other hurt listener runs first, and a hurt
        // event that one of them cancels never reaches here.
        if (!(event.getEntity() instanceof HullbreakerRetreat hull)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        // A player for whom m_7500_ or m_5833_ is true never becomes the locked target.
        if (player.m_7500_() || player.m_5833_()) return;
        hull.aacore$lockOn(player);
    }

    /**
     * A direct hullbreaker bite on a player outside a submarine.
     */
    @SubscribeEvent
    public static void onBite(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof Player victim)) return;
        if (UnderwaterFlashlightItem.inSubmarine(victim)) return;
        if (!(event.getSource().m_7639_() instanceof HullbreakerRetreat hull)) return;
        // Damage counts as a bite only when m_7640_ and m_7639_ are the same entity, which is the
        // hullbreaker itself.
        if (event.getSource().m_7640_() != event.getSource().m_7639_()) return;
        // The victim is passed as both the blamed entity and the charger.
        hull.aacore$graceAfterBreak(victim, victim);
    }

    /**
     * While locked on, switching to another target is refused; clearing the target is still allowed.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof HullbreakerRetreat hull)) return;
        int lock = hull.aacore$lockedOn();
        if (lock < 0) return;
        // Clearing the target or re-picking the locked id goes through. For example, with lock 42,
        // a new target with id 42 is allowed and one with id 57 is cancelled.
        if (event.getNewTarget() == null || event.getNewTarget().m_19879_() == lock) return;
        event.setCanceled(true);
    }
}
