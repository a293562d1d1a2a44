/*
 * Three Forge handlers shape a Bake Kujira's targeting, all applying only to entities
 * BakeKujiraSize.is accepts. Target changes are cancelled toward spared types or toward targets
 * BakeKujiraMineBound.mayChase refuses. Attacks from a Kujira on a spared type are cancelled.
 * Every five ticks, a Kujira without a living target picks the nearest suitable player.
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps a Bake Kujira from targeting or attacking Crassigyrinus and from chasing anything outside its mine,
 * and has it go after players it sees.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BakeKujiraAggression {

    // Ticks between looks for a player
    private static final int LOOK_EVERY = 5;

    // Never targeted or attacked by a Bake Kujira.
    private static final Set<ResourceLocation> SPARED =
            Set.of(new ResourceLocation("fossil", "crassigyrinus"));

    private BakeKujiraAggression() {
    }

    /**
     * Cancels a new target that is spared or that the Kujira may not chase.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!BakeKujiraSize.is(event.getEntity())) return;
        LivingEntity target = event.getNewTarget();
        boolean exile = target != null
                && event.getEntity() instanceof Mob k
                && !BakeKujiraMineBound.mayChase(k, target);
        // A null new target is never cancelled, because spared(null) is false and exile needs a
        // target, so clearing a target always goes through.
        if (spared(target) || exile) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        Entity source = event.getSource().m_7639_();
        // The attacker is the damage source's m_7639_ entity; attacks with no such entity are
        // never cancelled here.
        if (source != null && BakeKujiraSize.is(source) && spared(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    private static boolean spared(Entity target) {
        return target != null && SPARED.contains(ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_()));
    }

    /**
     * Every {@link #LOOK_EVERY} ticks, a Kujira without a living target takes the nearest player it sees.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob k)) return;
        // Runs only on the server side and on every fifth of the mob's own ticks.
        if (k.m_9236_().f_46443_ || k.f_19797_ % LOOK_EVERY != 0) return;
        if (!BakeKujiraSize.is(k)) return;

        // Mobs without AI are left alone.
        if (k.m_21525_()) return;

        // Already has a living target
        if (k.m_5448_() != null && k.m_5448_().m_6084_()) return;

        Player prey = nearestSeen(k);
        if (prey == null) return;

        k.m_6710_(prey);
        // A NeutralMob also gets the player as its persistent anger target.
        if (k instanceof NeutralMob n) {
            n.m_6925_(prey.m_20148_());
            n.m_6825_();
        }
    }

    /**
     * The nearest player within follow range that this Kujira sees, can attack and may chase.
     */
    private static Player nearestSeen(Mob k) {
        double range = k.m_21133_(Attributes.f_22277_);
        Player best = null;
        // Distances are compared squared. With a follow range of 16 the limit starts at 256; a
        // player 10 blocks away (100) becomes best and lowers the limit to 100, and a player at 12
        // blocks (144) is then passed over.
        double bestDist = range * range;
        for (Player player : k.m_9236_().m_6907_()) {
            double dist = player.m_20280_(k);
            // Because the test is <=, a later player at exactly the best distance replaces the
            // earlier one.
            if (dist <= bestDist && k.m_142582_(player) && k.m_6779_(player)
                    && BakeKujiraMineBound.mayChase(k, player)) {
                best = player;
                bestDist = dist;
            }
        }
        // Returns null when no player qualifies, and the caller then leaves the target unchanged.
        return best;
    }
}
