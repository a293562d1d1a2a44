/*
 * Gives certain mobs spells from Iron's Spells through Forge event handlers. On joining a level,
 * one mob type gets a goal that casts at its target every so often, and another, when freshly
 * spawned, puts an effect on every player in the level. On each attack, the victim and the
 * attacker may cast according to their type, a random chance and per-mob cooldowns kept in
 * persistent data. Every cast goes through cast or castNow and then guarded, which catches failing
 * spells and marks the caster in a thread-local so hits from its own spell do not set off its
 * on-hit spells again.
 */
package com.lorrato.abyssalascentcore.compat.spells;

import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * The spells that some mobs cast, using Iron's Spells' own casting machinery.
 */
public final class MobSpellcasting {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Compared with the registry id of the joining entity's type, not with the entity itself.
     */
    private static final ResourceLocation UNDERZEALOT =
            new ResourceLocation("alexscaves", "underzealot");
    private static final ResourceLocation WATCHER =
            new ResourceLocation("alexscaves", "watcher");
    private static final ResourceLocation EEK_SOUND =
            new ResourceLocation("traveloptics", "eek");
    /** Persistent-data key prefix holding the game time each ability is ready again. */
    private static final String COOLDOWN_PREFIX = "abyssal_ascent_cast_ready_";
    /** Chance of an on-hit spell being cast. */
    private static final float ON_HIT_CHANCE = 0.25F;
    /** Spells we have already complained about failing, so we say so only once each. */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    /**
     * Who is casting on this thread right now, so that hits dealt by its own
     * spells do not set off its on-hit spells again.
     */
    private static final ThreadLocal<LivingEntity> CASTING = new ThreadLocal<>();

    private MobSpellcasting() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        Entity entity = event.getEntity();
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        if (UNDERZEALOT.equals(id) && entity instanceof Mob mob) {
            // Any earlier copy of the goal is removed first, so a mob that joins a level more than
            // once does not end up with stacked casters; this one casts blood_slash every 60 ticks
            // within 20 blocks.
            mob.f_21345_.m_262460_(goal -> goal instanceof CastAtTargetGoal);
            mob.f_21345_.m_25352_(1, new CastAtTargetGoal(mob,
                    "irons_spellbooks:blood_slash", 60, 20.0D));
        } else if (WATCHER.equals(id) && !event.loadedFromDisk()) {
            for (Player player : event.getLevel().m_6907_()) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 1, true, true));
            }
        }
    }

    /** Lets the attacked mob and the attacking mob answer with spells. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) {
            return;
        }
        // m_188501_ is compared against 0.25, so the shield fires on about one hit in four taken.
        if (is(victim, "irons_spellbooks:necromancer") && victim.m_217043_().m_188501_() < ON_HIT_CHANCE) {
            cast(victim, "irons_spellbooks:shield", 1, null);
        }
        // When the attacker is the mob whose spell is being cast on this thread, the hit came from
        // that spell, and answering it again could chain casts.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != CASTING.get()) {
            onMobAttacks(attacker, victim);
        }
    }

    /** Spells a mob casts when it attacks something. */
    private static void onMobAttacks(LivingEntity attacker, LivingEntity victim) {
        // Types not listed fall to default and cast nothing.
        switch (EntityType.m_20613_(attacker.m_6095_()).toString()) {
            case "betternether:jungle_skeleton":
                if (attacker.m_217043_().m_188501_() < ON_HIT_CHANCE) {
                    cast(attacker, "irons_spellbooks:chain_lightning", 1, victim);
                }
                break;
            case "undergarden:stoneborn":
                if (attacker.m_217043_().m_188501_() < ON_HIT_CHANCE) {
                    cast(attacker, "irons_spellbooks:stomp", 1, null);
                }
                break;
            case "irons_spellbooks:necromancer":
                // The necromancer calls raise_dead at level 9 no more than once per 500 ticks,
                // counted from the start of its last attempt.
                if (takeCooldown(attacker, "raise_dead", 500)) {
                    cast(attacker, "irons_spellbooks:raise_dead", 9, null);
                }
                break;
            case "alexscaves:luxtructosaurus":
                luxtructosaurus(attacker);
                break;
            case "alexscaves:watcher":
                watcher(attacker);
                break;
            default:
                break;
        }
    }

    /**
     * The Luxtructosaurus casts the Extinction at its target and, turned towards
     * it, the Annihilation, each on its own cooldown and only when it has a target.
     */
    private static void luxtructosaurus(LivingEntity caster) {
        LivingEntity target = targetOf(caster);
        if (target == null) {
            return;
        }
        // Each ability takes its own cooldown key; the cooldown is spent before casting, so a cast
        // that fails still waits out its full time.
        if (takeCooldown(caster, "extinction", 100)) {
            castNow(caster, "traveloptics:extinction", 3, target);
        }
        if (takeCooldown(caster, "annihilation", 600)) {
            // The rotation is saved and then put back in finally, so the mob only faces its target
            // for the cast and keeps its own facing even if the cast throws something guarded does
            // not catch.
            float yaw = caster.m_146908_();
            float pitch = caster.m_146909_();
            float head = caster.m_6080_();
            face(caster, target);
            try {
                castNow(caster, "traveloptics:annihilation", 1, null);
            } finally {
                caster.m_146922_(yaw);
                caster.m_146926_(pitch);
                caster.m_5616_(head);
            }
        }
    }

    /**
     * The Watcher casts the Nocturnal Swarm, and the Eek at its target, playing the
     * Eek sound to a player it hits.
     */
    private static void watcher(LivingEntity caster) {
        // The swarm needs no target and is tried on every hit until its cooldown has passed.
        if (takeCooldown(caster, "nocturnal_swarm", 400)) {
            cast(caster, "traveloptics:nocturnal_swarm", 3, null);
        }
        LivingEntity target = targetOf(caster);
        if (target != null && takeCooldown(caster, "eek", 100)) {
            // castNow returns true only when the spell was found and ran without throwing, so the
            // sound plays only for a cast that happened.
            if (castNow(caster, "traveloptics:eek", 3, target) && target instanceof ServerPlayer player) {
                player.m_6330_(SoundEvent.m_262824_(EEK_SOUND), SoundSource.MASTER, 1.0F, 1.0F);
            }
        }
    }

    private static boolean is(Entity entity, String id) {
        return EntityType.m_20613_(entity.m_6095_()).toString().equals(id);
    }

    private static LivingEntity targetOf(LivingEntity caster) {
        // Living entities that are not a Mob have no target here, so the abilities that need one
        // are skipped.
        return caster instanceof Mob mob ? mob.m_5448_() : null;
    }

    /**
     * Decides whether an ability may go ahead now, and starts its cooldown if it may.
     *
     * The cooldown lives in the mob's persistent data.
     */
    private static boolean takeCooldown(LivingEntity mob, String name, int ticks) {
        CompoundTag data = mob.getPersistentData();
        long now = mob.m_9236_().m_46467_();
        // A ready time later than now means the ability is still cooling down; taken at game time
        // 1000 with 100 ticks, it stores 1100, so it is refused at 1099 and allowed again at 1100.
        if (data.m_128454_(COOLDOWN_PREFIX + name) > now) {
            return false;
        }
        data.m_128356_(COOLDOWN_PREFIX + name, now + ticks);
        return true;
    }

    /**
     * Casts through the mob's own spell casting when it has one, and through the
     * bare spell otherwise; the target is only passed on in the latter case.
     */
    private static void cast(LivingEntity caster, String spellId, int level, LivingEntity target) {
        // An IMagicEntity casts through its own casting, which receives no target, so target
        // matters only on the castNow path.
        if (caster instanceof IMagicEntity magic) {
            AbstractSpell spell = spell(spellId);
            if (spell != null) {
                // An unknown spell id is skipped without a log entry, unlike a spell that throws.
                guarded(caster, spellId, () -> magic.initiateCastSpell(spell, level));
            }
        } else {
            castNow(caster, spellId, level, target);
        }
    }

    /** Casts the spell directly, at once, as if from a scroll. */
    private static boolean castNow(LivingEntity caster, String spellId, int level,
            LivingEntity target) {
        AbstractSpell spell = spell(spellId);
        if (spell == null) {
            return false;
        }
        return guarded(caster, spellId, () -> {
            // The caster's magic data comes from getPlayerMagicData, and target data is set on it
            // only when a target was passed.
            MagicData data = MagicData.getPlayerMagicData(caster);
            if (target != null) {
                data.setAdditionalCastData(new TargetEntityCastData(target));
            }
            spell.onCast(caster.m_9236_(), level, caster, CastSource.SCROLL, data);
        });
    }

    private static AbstractSpell spell(String spellId) {
        AbstractSpell spell = SpellRegistry.getSpell(new ResourceLocation(spellId));
        // The registry's none() entry is treated as missing, so a bad id does nothing.
        return spell != null && spell != SpellRegistry.none() ? spell : null;
    }

    /**
     * Runs a cast with the caster marked as casting, and catches a spell that
     * crashes, logging each failing mob and spell pair once.
     */
    private static boolean guarded(LivingEntity caster, String spellId, java.lang.Runnable action) {
        // The previous caster is saved and restored in finally, so a cast started inside another
        // cast puts the outer caster back when it ends.
        LivingEntity previous = CASTING.get();
        CASTING.set(caster);
        try {
            action.run();
            return true;
        } catch (RuntimeException | LinkageError e) {
            // FAILED.add is true only the first time the pair is seen, which limits the log to one
            // error with its stack trace per pair.
            if (FAILED.add(EntityType.m_20613_(caster.m_6095_()) + " " + spellId)) {
                LOGGER.error("{} could not cast {}", EntityType.m_20613_(caster.m_6095_()),
                        spellId, e);
            }
            return false;
        } finally {
            CASTING.set(previous);
        }
    }

    /** Turns a mob to face what it is about to cast at. */
    private static void face(LivingEntity caster, LivingEntity target) {
        double dx = target.m_20185_() - caster.m_20185_();
        double dy = target.m_20188_() - caster.m_20188_();
        double dz = target.m_20189_() - caster.m_20189_();
        // The multiplier turns the angle into degrees; the yaw is also written as head rotation so
        // the head and the body agree.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F;
        float pitch = (float) (-Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * 57.2957763671875);
        caster.m_146922_(yaw);
        caster.m_146926_(pitch);
        caster.m_5616_(yaw);
    }

    /** Makes a mob cast at its target every so often. */
    private static final class CastAtTargetGoal extends Goal {

        private final Mob mob;
        private final String spellId;
        private final int interval;
        /**
         * Stored squared to compare with squared distance without a square root: a range of 20
         * gives 400.
         */
        private final double rangeSqr;
        private int delay;

        CastAtTargetGoal(Mob mob, String spellId, int interval, double range) {
            this.mob = mob;
            this.spellId = spellId;
            this.interval = interval;
            this.rangeSqr = range * range;
            // Starting at interval means the first cast waits a full interval of ticks once the
            // goal starts running.
            this.delay = interval;
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = mob.m_5448_();
            // The goal runs only while the mob has a target whose m_6084_ is true.
            return target != null && target.m_6084_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            // One tick is counted off per call, so an interval of 60 casts on the 61st tick.
            if (delay > 0) {
                delay--;
                return;
            }
            LivingEntity target = mob.m_5448_();
            // Out of range or out of sight leaves delay at zero, so the check is made again every
            // tick until a cast can happen.
            if (target == null || mob.m_20280_(target) > rangeSqr || !mob.m_142582_(target)) {
                return;
            }
            AbstractSpell spell = spell(spellId);
            if (spell != null) {
                // The level is a random factor from Mth.m_14179_ between 0.1 and 0.4 times the
                // spell's maximum, cut to an integer and never below 1; a factor of 0.25 with a
                // maximum of 10 gives level 2.
                int level = Math.max(1, (int) (Mth.m_14179_(mob.m_217043_().m_188501_(), 0.1F, 0.4F)
                        * spell.getMaxLevel()));
                face(mob, target);
                cast(mob, spellId, level, null);
                // delay is reset only after a cast, so a spell id that does not resolve is looked
                // up again each tick.
                delay = interval;
            }
        }
    }
}
