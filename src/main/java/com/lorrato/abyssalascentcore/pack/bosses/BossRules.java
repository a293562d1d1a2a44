/*
 * Event handlers that enforce fixed relations between particular bosses, matched by entity-type
 * registry id. A symmetric truce check lets two handlers cancel both target changes and attacks
 * between the guardian and the forsaken. A third handler cancels the anu boss whenever it would be
 * added to a server-side level. None of the handlers keep state; each decision is made from the
 * event alone.
 */
package com.lorrato.abyssalascentcore.pack.bosses;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Special rules between bosses. The nameless guardian and the forsaken never target or harm each other, and the
 * anu boss is never allowed to join a server level.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class BossRules {

    /**
     * Ids from other mods. If a mod is absent, no entity has that type id, so the matching rule
     * simply never fires.
     */
    private static final ResourceLocation GUARDIAN = new ResourceLocation("eeeabsmobs", "nameless_guardian");
    private static final ResourceLocation FORSAKEN = new ResourceLocation("alexscaves", "forsaken");
    private static final ResourceLocation ANU = new ResourceLocation("fossil", "anu_boss");

    private BossRules() {
    }

    /** True when one of {@code left}/{@code right} is the guardian and the other is the forsaken. */
    private static boolean truce(LivingEntity left, LivingEntity right) {
        // A null new target means a mob is dropping its target, and a truce never blocks that.
        if (left == null || right == null) {
            return false;
        }
        ResourceLocation leftType = EntityType.m_20613_(left.m_6095_());
        ResourceLocation rightType = EntityType.m_20613_(right.m_6095_());
        // Checked both ways round, so it makes no difference which of the two is the attacker or
        // the targeter.
        return (GUARDIAN.equals(leftType) && FORSAKEN.equals(rightType))
                || (FORSAKEN.equals(leftType) && GUARDIAN.equals(rightType));
    }

    /** Neither acquires the other as a target. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Cancelling stops the guardian or forsaken from locking onto the other, so neither starts
        // a fight on its own.
        if (truce(event.getEntity(), event.getNewTarget())) {
            event.setCanceled(true);
        }
    }

    /** Neither can be harmed by the other. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Only attacks with a living causing entity are examined; environmental damage or a null
        // source entity passes through. A projectile shot by one at the other is still cancelled,
        // because the causing entity is the shooter.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && truce(attacker, event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** The anu boss is cancelled whenever it would join a server level. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client levels are ignored; on the server every spawn, load or summon of this type is
        // cancelled.
        if (event.getLevel().m_5776_() || !ANU.equals(EntityType.m_20613_(event.getEntity().m_6095_()))) {
            return;
        }
        event.setCanceled(true);
    }
}
