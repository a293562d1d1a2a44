/*
 * Keeps the listed bosses' health and damage in step with how many players fight them, and applies
 * per-dimension factors to every boss. When a boss joins a level it gets the dimension health
 * modifier and, if configured, is added to a weak tracked set. A once-per-second server tick scans
 * players around each tracked boss. It merges them into a persisted fighter list that drives a
 * flat health modifier, and caches the live nearby count. Hurt events and BossCooldowns read that
 * cached count, so damage and AI speed follow the players present now, while health follows
 * everyone who ever fought.
 */
package com.lorrato.abyssalascentcore.pack.bosses;

import com.lorrato.abyssalascentcore.config.BossConfig;
import com.lorrato.abyssalascentcore.pack.armor.ArmorTiers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Scales the configured bosses by how many players fought them.
 *
 * <p>Every boss in {@link #BOSSES} gets flat health (an {@link AttributeModifier.Operation#ADDITION} on top of its own
 * base) for each extra player who ever fought it, following a saturating curve. The fighters are remembered as a list
 * of UUIDs in the boss's persistent data.
 *
 * <p>Outgoing damage of these bosses is multiplied by their own damage multiplier, grows with the number of players
 * currently nearby, and is scaled by the world difficulty. Any boss also gets a per-dimension health factor and, where
 * not tuned, a per-dimension damage factor from {@link ArmorTiers}.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class BossScaling {

    /** How far around the boss a player counts as nearby. */
    private static final double RADIUS = 30.0;
    /** Default flat health granted per counted extra player. */
    private static final double HEALTH_PER_PLAYER = 100.0;

    /** The value the effective extra-player count saturates towards. */
    private static final double MAX_EXTRA = 19.0;
    /** How steeply the scale climbs with player count before it settles near {@link #MAX_EXTRA}. */
    private static final double CURVE = 6.0;

    /** Outgoing-damage bonus per effective extra player against a single target. */
    private static final double SINGLE_TARGET_PER_PLAYER = 0.10;
    /** The same, for area damage (explosions and hits delivered by something other than the boss or a projectile). */
    private static final double AREA_PER_PLAYER = 0.15;
    /** The outgoing-damage multiplier on {@code EASY} difficulty. */
    private static final double EASY_DAMAGE = 0.5;
    /** The same, for {@code NORMAL} difficulty; any other difficulty leaves damage unchanged. */
    private static final double NORMAL_DAMAGE = 0.75;

    /** The attribute-modifier id, so re-applying replaces rather than stacking. */
    private static final UUID HEALTH_MODIFIER = UUID.fromString("9f3c1b7e-52a1-4a6e-a1d4-4a1d7e0c11b0");

    /** The attribute-modifier id of the per-dimension boss health factor, kept apart from {@link #HEALTH_MODIFIER}. */
    private static final UUID DIMENSION_HEALTH = UUID.fromString("2d6e8c41-7b0a-4f53-9c1e-83a5d0b6e7f2");

    /** Persistent-data key storing this boss's remembered fighters as a list of UUID tags. */
    private static final String PLAYERS_TAG = "abyssal_ascent_boss_players";

    /** How often (in server ticks) the nearby-player scan runs. */
    private static final int COUNT_EVERY = 20;

    /** Every boss we scale, keyed by entity-type registry id, with its damage multiplier and health per player. */
    private static final Map<ResourceLocation, Boss> BOSSES = Map.of(
            new ResourceLocation("irons_spellbooks", "dead_king"), new Boss(0.8, 25.0),
            new ResourceLocation("cataclysm", "netherite_monstrosity"), new Boss(1.0),
            new ResourceLocation("minecraft", "wither"), new Boss(2.0),
            new ResourceLocation("bosses_of_mass_destruction", "gauntlet"), new Boss(1.0),
            new ResourceLocation("cataclysm", "ignis"), new Boss(1.0),
            new ResourceLocation("alexscaves", "forsaken"), new Boss(1.5),
            new ResourceLocation("alexscaves", "luxtructosaurus"), new Boss(1.2),
            new ResourceLocation("eeeabsmobs", "nameless_guardian"), new Boss(2.0, 25.0),
            new ResourceLocation("netherman", "azazel"), new Boss(1.0),
            new ResourceLocation("cataclysm", "the_harbinger"), new Boss(3.0)
    );

    /** Damage types that are not multiplied by a boss's own damage multiplier. */
    private static final Set<ResourceLocation> EXEMPT_DAMAGE = Set.of(
            new ResourceLocation("cataclysm", "deathlaser")
    );

    /** Whether {@code entity} is one of the bosses in {@link #BOSSES}. */
    public static boolean isScaled(Entity entity) {
        // Only the explicit BOSSES map counts here; bosses known only through the Forge tag are
        // excluded.
        return boss(entity) != null;
    }

    /** The tuning of {@code entity}'s type, or {@code null} if it is not in {@link #BOSSES}. */
    private static Boss boss(Entity entity) {
        return BOSSES.get(EntityType.m_20613_(entity.m_6095_()));
    }

    /** A configured boss, or any entity whose type carries the Forge bosses tag. */
    private static boolean isBoss(LivingEntity entity) {
        // Covers both configured bosses and tag-only bosses, which receive only the dimension
        // factors.
        return boss(entity) != null || entity.m_6095_().m_204039_(Tags.EntityTypes.BOSSES);
    }

    /** Applies the dimension health factor to every boss, and starts tracking the configured ones. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Runs on each join, including reloads from disk, so the dimension modifier is rebuilt and
        // the boss is tracked again after a chunk or world load.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof LivingEntity living) || !isBoss(living)) {
            return;
        }
        applyDimensionHealth(living);
        if (boss(living) != null) {
            // Dimension health is applied before tracking, so the first scan's health modifier is
            // added on top of the already scaled base.
            TRACKED.add(living);
        }
    }

    private static void applyDimensionHealth(LivingEntity boss) {
        AttributeInstance health = boss.m_21051_(Attributes.f_22276_);
        if (health == null) {
            return;
        }
        boolean full = boss.m_21223_() >= boss.m_21233_();
        // Removed first, so a re-join never stacks it, and a dimension whose factor is 1.0 leaves
        // no stale modifier from an earlier level.
        health.m_22120_(DIMENSION_HEALTH);
        double factor = ArmorTiers.bossHealth(boss.m_9236_().m_46472_().m_135782_());
        if (factor == 1.0) {
            return;
        }
        // MULTIPLY_BASE with factor - 1: a factor of 1.5 adds 0.5 × base, and a factor of 0.8
        // takes 0.2 × base away. A base of 300 at 0.8 therefore loses 60.
        health.m_22125_(new AttributeModifier(DIMENSION_HEALTH, "abyssal_ascent_dimension_boss",
                factor - 1.0, AttributeModifier.Operation.MULTIPLY_BASE));
        // When the factor shrinks max health, current health is clamped down so it never exceeds
        // the new maximum.
        if (boss.m_21223_() > boss.m_21233_()) {
            boss.m_21153_(boss.m_21233_());
        }
        // A boss at full health, as when freshly spawned, starts at the new maximum.
        if (full) {
            boss.m_21153_(boss.m_21233_());
        }
    }

    /**
     * Configured bosses whose health is kept in sync with their fighters. Dead or removed bosses are dropped on the
     * next scan; weak keys keep the set from holding entities alive.
     */
    private static final Set<LivingEntity> TRACKED = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));

    /**
     * How many players were near each tracked boss at the last scan, so damage rules need not scan on every hit.
     * A boss not yet scanned reads as one player.
     */
    private static final Map<LivingEntity, Integer> NEARBY = Collections.synchronizedMap(new WeakHashMap<>());

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only acts at the END phase and when the server tick count is a multiple of 20, so each
        // tracked boss is scanned about once per second.
        if (event.phase != TickEvent.Phase.END || TRACKED.isEmpty() || event.getServer().m_129921_() % COUNT_EVERY != 0) {
            return;
        }

        Iterator<LivingEntity> it = TRACKED.iterator();
        while (it.hasNext()) {
            LivingEntity boss = it.next();
            // Removed or dead bosses are dropped through the iterator so the loop can keep going.
            if (boss.m_213877_() || !boss.m_6084_()) {
                it.remove();
                continue;
            }
            if (BossConfig.scaling()) {
                update(boss);
            } else {
                // With scaling off, a count of 0 removes this class's flat health modifier and
                // adds nothing back.
                applyHealth(boss, 0);
            }
        }
    }

    /** Counts the players who have fought this boss, and grows its health as the list grows. */
    private static void update(LivingEntity boss) {
        Set<UUID> fought = fought(boss);
        int before = fought.size();
        int near = 0;

        // The search box is the boss's bounding box grown by RADIUS. The squared-distance test
        // below trims it to a sphere of RADIUS around the boss, excluding the box corners.
        for (ServerPlayer player : boss.m_9236_().m_45976_(ServerPlayer.class,
                boss.m_20191_().m_82400_(RADIUS))) {
            // Spectators and dead players neither join the fighter list nor count as nearby.
            if (player.m_5833_() || !player.m_6084_() || player.m_20280_(boss) > RADIUS * RADIUS) {
                continue;
            }
            // The UUID set ignores duplicates, so a player already remembered adds nothing and the
            // list only grows when someone new arrives.
            fought.add(player.m_20148_());
            near++;
        }
        NEARBY.put(boss, near);

        // Health is rebuilt only when a new fighter appears, or when the modifier is missing, as
        // after a reload or after scaling was switched back on. This avoids touching the attribute
        // every second.
        if (fought.size() != before || boss.m_21051_(Attributes.f_22276_).m_22111_(HEALTH_MODIFIER) == null) {
            store(boss, fought);
            // The first fighter is free. Three fighters give 2 extra, and effective(2) ≈ 5.39, so
            // a default boss gains ≈ 539 health.
            applyHealth(boss, Math.max(0, fought.size() - 1));
        }
    }

    /** Replaces this boss's health contribution so the total matches {@code extraPlayers} at the current modifier. */
    private static void applyHealth(LivingEntity boss, int extraPlayers) {
        AttributeInstance health = boss.m_21051_(Attributes.f_22276_);
        if (health == null) {
            return;
        }

        AttributeModifier old = health.m_22111_(HEALTH_MODIFIER);
        double oldExtra = old == null ? 0.0 : old.m_22218_();

        Boss tuning = boss(boss);
        // Uses the same saturating curve as damage. One extra player gives ≈ 2.92 × 100 ≈ 292 at
        // the default rate, or ≈ 73 at 25 per player.
        double newExtra = effective(extraPlayers) * (tuning == null ? HEALTH_PER_PLAYER : tuning.healthPerPlayer());

        // Only swap our flat health modifier; leave any other health modifiers alone.
        if (old != null) {
            health.m_22120_(HEALTH_MODIFIER);
        }
        if (newExtra <= 0.0) {
            return;
        }
        health.m_22125_(new AttributeModifier(HEALTH_MODIFIER, "abyssal_ascent_boss_scaling", newExtra,
                AttributeModifier.Operation.ADDITION));
        // Only growth is handed to current health, so the boss gains exactly the new headroom. A
        // shrink leaves current health as is.
        if (newExtra > oldExtra) {
            boss.m_5634_((float) (newExtra - oldExtra));
        }
    }

    /** The players beyond the first that were near {@code boss} at the last scan. */
    public static int extraPlayers(LivingEntity boss) {
        // Reads the cached scan, so it never counts players itself. A boss not yet scanned counts
        // as one player and gets 0 extras.
        return Math.max(0, NEARBY.getOrDefault(boss, 1) - 1);
    }

    /** The saturating effective count for {@code extraPlayers}, approaching {@link #MAX_EXTRA}. */
    public static double effective(int extraPlayers) {
        // 19 × (1 - e^(-n / 6)). n = 1 gives ≈ 2.92, n = 6 gives ≈ 12.0, and n = 18 gives ≈ 18.05.
        // Zero or negative input returns 0.
        return extraPlayers <= 0 ? 0.0 : MAX_EXTRA * (1.0 - Math.exp(-extraPlayers / CURVE));
    }

    /** How many remembered fighters there are besides the first. */
    public static int extraFought(LivingEntity boss) {
        // Reads persistent data on each call, so it reflects everyone ever recorded, not just the
        // players present now.
        return Math.max(0, fought(boss).size() - 1);
    }

    /**
     * Scales the damage a boss deals. Bosses without their own damage tuning get the dimension damage factor. With
     * scaling on, configured bosses apply their damage multiplier (except for exempt damage types), a bonus per
     * effective nearby extra player (larger for area damage), and the difficulty factor.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof LivingEntity attacker) || !isBoss(attacker)) {
            return;
        }

        Boss boss = boss(attacker);
        // A configured boss whose multiplier is exactly 1.0 counts as untuned. It gets the
        // dimension damage factor and then still the player bonus and difficulty factor below.
        boolean tuned = BossConfig.scaling() && boss != null && boss.damageMultiplier() != 1.0;

        if (!tuned) {
            // This runs whether or not scaling is on, so tag-only bosses always get the dimension
            // factor.
            event.setAmount(event.getAmount()
                    * (float) ArmorTiers.bossDamage(attacker.m_9236_().m_46472_().m_135782_()));
        }

        if (!BossConfig.scaling()) {
            return;
        }
        if (boss == null) {
            return;
        }

        // The amount is re-read so that the dimension factor applied above is carried into the
        // product.
        float amount = event.getAmount();

        if (!exempt(source)) {
            amount *= (float) boss.damageMultiplier();
        }
        double perPlayer = isArea(source, attacker) ? AREA_PER_PLAYER : SINGLE_TARGET_PER_PLAYER;
        // One extra nearby player gives × (1 + 0.10 × 2.92) ≈ 1.29 for a single-target hit and ≈
        // 1.44 for area damage. The ceiling is 2.9 and 3.85 respectively.
        amount *= (float) (1.0 + perPlayer * effective(extraPlayers(attacker)));

        // On easy, a wither hit with one extra player works out to 2.0 × 1.29 × 0.5 ≈ 1.29 times
        // the incoming amount.
        amount *= (float) difficultyFactor(attacker.m_9236_().m_46791_());
        event.setAmount(amount);
    }

    private static double difficultyFactor(Difficulty difficulty) {
        // HARD falls into default and keeps damage unchanged; PEACEFUL does too.
        return switch (difficulty) {
            case EASY -> EASY_DAMAGE;
            case NORMAL -> NORMAL_DAMAGE;
            default -> 1.0;
        };
    }

    /** Whether the damage type is one of {@link #EXEMPT_DAMAGE}. */
    private static boolean exempt(DamageSource source) {
        Optional<ResourceKey<DamageType>> type = source.m_269150_().m_203543_();
        // A damage type with no registry key is never exempt.
        return type.isPresent() && EXEMPT_DAMAGE.contains(type.get().m_135782_());
    }

    /**
     * Whether the hit is area damage: an explosion, or a hit delivered by an entity that is neither the attacker
     * nor a projectile.
     */
    private static boolean isArea(DamageSource source, LivingEntity attacker) {
        if (source.m_269533_(DamageTypeTags.f_268415_)) {
            return true;
        }
        Entity direct = source.m_7640_();
        // A null direct entity, the attacker itself, or any projectile counts as a single-target
        // hit.
        return direct != null && direct != attacker && !(direct instanceof Projectile);
    }

    /** The players who fought this boss, read from its persistent data. */
    private static Set<UUID> fought(LivingEntity boss) {
        Set<UUID> fought = new HashSet<>();
        // 11 = int-array tags, the form UUIDs are written in.
        for (Tag tag : boss.getPersistentData().m_128437_(PLAYERS_TAG, 11)) {
            // Reading into a set collapses any duplicate entries in the stored list.
            fought.add(NbtUtils.m_129233_(tag));
        }
        return fought;
    }

    private static void store(LivingEntity boss, Set<UUID> fought) {
        // The whole list is rewritten each time, replacing whatever was stored under PLAYERS_TAG.
        ListTag list = new ListTag();
        for (UUID id : fought) {
            list.add(NbtUtils.m_129226_(id));
        }
        boss.getPersistentData().m_128365_(PLAYERS_TAG, list);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Stops entities of a stopped server from being scanned if the set is used again in the
        // same process.
        TRACKED.clear();
    }

    /**
     * One boss's scaling.
     *
     * @param damageMultiplier multiplier on the damage the boss deals
     * @param healthPerPlayer  flat health per effective extra player
     */
    private record Boss(double damageMultiplier, double healthPerPlayer) {

        /** A boss with the default health per player. */
        Boss(double damageMultiplier) {
            // Bosses built with this constructor gain 100 health per effective extra player.
            this(damageMultiplier, HEALTH_PER_PLAYER);
        }
    }
}
