/*
 * Decides for each entity whether its tick may move to a worker, and returns a Reason either way.
 * beginPass copies the settings into static fields that check and its helpers read; allowed also
 * counts the reason, and explain takes its own copy and skips the trial. Items and mobs take
 * separate paths: region mode tests only state, type and class, while the plain path also requires
 * an idle mob with no player near. Both paths end in a per-class verdict built from class lists
 * read at class load and memoized in one of three maps chosen by village and daytime state.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelStats.Reason;
import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

/**
 * Decides whether an entity may tick on a batch worker instead of the level thread, and why not
 * when it may not.
 */
public final class ParallelEligibility {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Where the shipped class lists are read from. */
    private static final String LIST_DIR = "/data/abyssalascentcore/parallel/";

    /** Vanilla goal classes that keep a mob off the pool, matched by simple name. */
    private static final Set<String> UNSAFE_VANILLA_GOALS = Set.of(
        "EatBlockGoal",
        "BreakDoorGoal",
        "DoorInteractGoal",
        "OpenDoorGoal",
        "MoveThroughVillageGoal",
        "RestrictOpenDoorGoal",
        "SitWhenOrderedToGoal",
        "FollowOwnerGoal",
        "BegGoal",
        "OcelotAttackGoal",
        "LlamaFollowCaravanGoal",
        "RaiderOpenDoorGoal",
        "PathfindToRaidGoal"
    );

    /** Vanilla mob classes that keep a mob (and its subclasses) off the pool, matched by simple name. */
    private static final Set<String> UNSAFE_VANILLA_MOBS = Set.of(
        "Raider",
        "AbstractVillager",
        "WitherBoss",
        "EnderDragon",
        "Allay",
        "Warden",
        "IronGolem",
        "Zoglin",
        "Piglin",
        "AbstractPiglin",
        "Hoglin",
        "Vex",
        "Phantom"
    );

    /** Village and raid goals that are allowed while the village/raid setting is on. */
    private static final Set<String> VILLAGE_RAID_GOALS = Set.of(
        "MoveThroughVillageGoal",
        "DoorInteractGoal",
        "OpenDoorGoal",
        "RaiderOpenDoorGoal",
        "PathfindToRaidGoal"
    );

    /** Village and raid mobs that are allowed while the village/raid setting is on. */
    private static final Set<String> VILLAGE_RAID_MOBS = Set.of("Raider", "AbstractVillager");

    /** Entity types kept out of region parallelism in addition to the configured list. */
    private static final Set<String> REGION_EXCLUDED_TYPES = Set.of(
        "minecraft:enderman",
        "minecraft:shulker",
        "minecraft:ghast",
        "minecraft:ender_dragon",
        "minecraft:wither",
        "minecraft:warden",
        "minecraft:evoker",
        "minecraft:illusioner"
    );

    /**
     * Identity-keyed memo for typeExcluded. It holds only for the list and items setting recorded
     * in the two fields below, and typeExcluded clears it when either one differs.
     */
    private static final Map<EntityType<?>, Boolean> EXCLUDED_TYPES = new IdentityHashMap<>();
    /**
     * The configured list and items setting that EXCLUDED_TYPES was last built for.
     */
    private static List<? extends String> excludeListSeen;
    private static boolean excludeItemsSeen;

    /** With region items on, the enderman is excluded only when it is in the configured list. */
    private static final String ENDERMAN = "minecraft:enderman";

    /** Classes listed green under {@link #LIST_DIR}. Inherited by subclasses. */
    private static final Set<String> GREEN = load("green_classes.txt");

    /**
     * Classes allowed only in one dimension: class name to the dimension id in which they may
     * tick on a worker.
     */
    private static final Map<String, String> DIMENSION_ONLY = loadPairs("dimension_only_classes.txt");

    /** Every class in the shipped audited list. */
    private static final Set<String> ALL_AUDITED = load("audited_classes.txt");

    /** Classes banned after repeated failures. */
    private static final Set<Class<?>> BANNED = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** Per-class verdict memo (blocker or empty). */
    private static final Map<Class<?>, String> CLASS_VERDICT = new HashMap<>();

    /** Per-class verdict memo used while the level is village-free. */
    private static final Map<Class<?>, String> VILLAGE_FREE_VERDICT = new HashMap<>();

    /** Per-class verdict memo used during the day. */
    private static final Map<Class<?>, String> DAY_VERDICT = new HashMap<>();

    /** The village/raid setting the verdict memos were computed with. */
    private static boolean verdictsForVillageRaid;

    /** Settings snapshot taken by {@link #beginPass()}. */
    private static boolean snapEntities;

    /**
     * More setting copies filled by beginPass. The type and region checks read these instead of
     * the config, so every entity in one pass sees the same values.
     */
    private static boolean snapRegions;
    private static boolean snapVanilla;
    private static boolean snapItems;
    private static boolean snapVillage;
    private static List<? extends String> snapExclude = List.of();

    /** Whether an entity type is modded, memoized per type. */
    private static final Map<EntityType<?>, Boolean> MODDED = new IdentityHashMap<>();

    /** Tick failures per class; reaching {@link #BAN_AFTER} bans the class for good. */
    private static final Map<Class<?>, AtomicInteger> FAILURES = new ConcurrentHashMap<>();

    /**
     * A class is banned on its third counted failure.
     */
    private static final int BAN_AFTER = 3;

    private ParallelEligibility() {
    }

    /** Takes a snapshot of the settings that the checks read. */
    static void beginPass() {
        snapEntities = PerformanceConfig.parallelEntities();
        snapRegions = PerformanceConfig.parallelRegions();
        snapVanilla = PerformanceConfig.parallelRegionVanilla();
        snapItems = PerformanceConfig.parallelRegionItems();
        snapVillage = PerformanceConfig.parallelVillageRaidMobs();
        // The list reference is kept as it is, because typeExcluded compares it by reference.
        snapExclude = PerformanceConfig.parallelRegionExclude();
    }

    /**
     * The verdict memo for the mob's level: one for village-free levels, one for daytime and one
     * otherwise. All are cleared when the village/raid setting changes.
     */
    private static Map<Class<?>, String> verdicts(Mob mob) {
        // classBlocker's answer depends on the village/raid setting, so all three memos are
        // dropped when the copied setting differs from the one they were built with.
        if (verdictsForVillageRaid != snapVillage) {
            verdictsForVillageRaid = snapVillage;
            CLASS_VERDICT.clear();
            VILLAGE_FREE_VERDICT.clear();
            DAY_VERDICT.clear();
        }
        if (mob.m_9236_() instanceof ServerLevel level) {
            // Village-free is tested before daytime, so a village-free level uses its own memo by
            // day and by night.
            if (VillageFree.free(level)) {
                return VILLAGE_FREE_VERDICT;
            }
            // The memos are split because classBlocker allows MoveThroughVillageGoal only when
            // villageGoalQuiet is true. A single shared memo would carry a quiet level's verdict
            // over to a level that is not quiet.
            return level.m_46461_() ? DAY_VERDICT : CLASS_VERDICT;
        }
        return CLASS_VERDICT;
    }

    /** Whether the mob's level is village-free or it is day there. */
    private static boolean villageGoalQuiet(Mob mob) {
        // Must match verdicts(): this is true exactly when that method picks the village-free or
        // the day memo.
        return mob.m_9236_() instanceof ServerLevel level && (VillageFree.free(level) || level.m_46461_());
    }

    /**
     * Reads one trimmed, non-blank name per line. A missing resource gives an empty set, and a
     * read error is logged while the lines read before it are kept.
     */
    private static Set<String> load(String file) {
        Set<String> names = new HashSet<>();
        try (InputStream in = ParallelEligibility.class.getResourceAsStream(LIST_DIR + file)) {
            // If GREEN comes back empty, classBlocker refuses every non-vanilla class.
            if (in == null) {
                return names;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank()) {
                    names.add(line.trim());
                }
            }
        } catch (IOException failed) {
            LOGGER.warn("Parallel entities: could not read {}", file, failed);
        }
        return names;
    }

    /** Reads key=value lines, skipping those starting with '#'. */
    private static Map<String, String> loadPairs(String file) {
        // Lines arrive through load, so they are already trimmed, without blanks and without
        // duplicates. Their order is lost, so a key repeated with different values keeps whichever
        // entry the set happens to yield last.
        Map<String, String> pairs = new HashMap<>();
        for (String line : load(file)) {
            int split = line.indexOf('=');
            // split > 0 rejects lines that have no '=' or that start with one. For example,
            // "a.B=ns:dim" maps the class a.B to the dimension id ns:dim.
            if (!line.startsWith("#") && split > 0) {
                pairs.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
            }
        }
        return pairs;
    }

    /** Whether the mob has a {@link #DIMENSION_ONLY} class and stands outside that dimension. */
    private static boolean outsideItsDimension(Mob mob) {
        // Walks from the runtime class up to Mob, not including Mob itself. Any listed class in
        // that chain whose dimension differs from the mob's is enough to refuse, so a subclass and
        // a superclass listed for different dimensions can never both pass.
        for (Class<?> type = mob.getClass(); type != null && type != Mob.class; type = type.getSuperclass()) {
            String dimension = DIMENSION_ONLY.get(type.getName());
            if (dimension != null && !dimension.equals(mob.m_9236_().m_46472_().m_135782_().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Counts a failure of the class and bans it once enough have been seen; true when a ban was actually added. */
    static boolean ban(Class<?> type) {
        // The counter is atomic and kept in a concurrent map, so concurrent failures are all
        // counted. With BAN_AFTER at 3, the first two calls return false and the third adds the
        // ban.
        if (FAILURES.computeIfAbsent(type, key -> new AtomicInteger()).incrementAndGet() < BAN_AFTER) {
            return false;
        }
        // Failures after the ban still raise the count but return false, because the set already
        // holds the class.
        return BANNED.add(type);
    }

    /** Whether the class has been banned for good. */
    static boolean banned(Class<?> type) {
        return BANNED.contains(type);
    }

    /**
     * Decides whether the entity may tick on a worker, and counts the reason.
     *
     * @param level             the entity's level
     * @param entity            the entity to judge
     * @param maxPlayerDistance the configured player distance
     * @return true to tick on the pool, false to leave it on the level thread
     */
    public static boolean allowed(ServerLevel level, Entity entity, double maxPlayerDistance) {
        Reason reason = check(level, entity, maxPlayerDistance, true);
        ParallelStats.count(reason, entity);
        // A trial take counts as allowed, the same as a normal parallel verdict.
        return reason == Reason.PARALLEL || reason == Reason.TRIAL;
    }

    /**
     * Why this entity may or may not tick on a worker, without counting it and without the trial.
     */
    public static Reason explain(ServerLevel level, Entity entity, double maxPlayerDistance) {
        // explain takes a fresh copy of the settings itself, replacing the values a running pass
        // had copied.
        beginPass();
        return check(level, entity, maxPlayerDistance, false);
    }

    private static Reason check(ServerLevel level, Entity entity, double maxPlayerDistance, boolean live) {
        // Only the live path consults the trial, and it does so before the disabled test, so the
        // trial can take entities even while parallel entities are turned off.
        if (live && ParallelTrial.active()
            && ParallelTrial.takes(entity, BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))) {
            return Reason.TRIAL;
        }

        if (!snapEntities) {
            return Reason.DISABLED;
        }

        // Items are judged before mobs, and anything that is neither an item nor a Mob ends as
        // NOT_A_MOB.
        if (entity instanceof ItemEntity item) {
            return itemReason(item);
        }
        if (entity instanceof Mob mob) {
            // A mob for which m_213877_ is true is refused with the NOT_A_MOB reason.
            if (entity.m_213877_()) {
                return Reason.NOT_A_MOB;
            }

            boolean modded = isModded(mob);
            // Region mode applies to modded mobs whenever regions are on, and to vanilla mobs only
            // with the region-vanilla copy set. In that mode the idleness and player tests below
            // are skipped entirely.
            if (snapRegions && (modded || snapVanilla)) {
                return regionReason(mob, modded);
            }
            // From here on is the plain path; its vanilla toggle is read live from the config, not
            // from the copy.
            if (!modded && !PerformanceConfig.parallelVanillaEntities()) {
                return Reason.VANILLA;
            }
            // The cheap instance tests run before the idle test, the player scan and the class
            // walk.
            if (BANNED.contains(mob.getClass())) {
                return Reason.BANNED;
            }
            if (breaksDoors(mob)) {
                return Reason.CLASS_NOT_SAFE;
            }
            if (!idle(mob)) {
                return Reason.BUSY;
            }

            // Example: configured 32, follow range 40, margin 8 and floor 24 give max(24, 48) =
            // 48. Its square, 2304, is then compared with squared player distances.
            double distance = modded ? moddedDistance(mob, maxPlayerDistance)
                : PerformanceConfig.parallelVanillaPlayerDistance();
            if (playerNear(level, mob, distance * distance)) {
                return Reason.NEAR_PLAYER;
            }

            // Class-level verdict, memoized per class
            Map<Class<?>, String> verdicts = verdicts(mob);
            // These memos are plain HashMaps, so check must run on one thread at a time. The first
            // mob seen for a class decides that class's verdict until a memo is cleared, so the
            // goals of later mobs of the class are not looked at again.
            String blocker = verdicts.computeIfAbsent(mob.getClass(), type -> classBlocker(mob));
            if (!blocker.isEmpty()) {
                ParallelStats.blocked(mob.getClass().getName(), blocker);
                return Reason.CLASS_NOT_SAFE;
            }
            // The dimension test comes after the memo because it depends on where each mob stands,
            // not only on its class.
            return outsideItsDimension(mob) ? Reason.CLASS_NOT_SAFE : Reason.PARALLEL;
        }
        return Reason.NOT_A_MOB;
    }

    /**
     * An item ticks in parallel when region items and regions are on, it is not removed, not
     * riding, has no rider and its class is not banned.
     */
    private static Reason itemReason(ItemEntity item) {
        // Every refusal of an item reuses NOT_A_MOB. An item is not a Mob, so it never reaches the
        // class or goal checks.
        if (!snapItems || !snapRegions || item.m_213877_() || item.m_20159_() || item.m_20160_()
            || BANNED.contains(item.getClass())) {
            return Reason.NOT_A_MOB;
        }
        return Reason.PARALLEL;
    }

    /** The region check for a mob: no idleness or player-distance test, only class and state. */
    private static Reason regionReason(Mob mob, boolean modded) {
        // Same order as the plain path, without the idleness, distance and vanilla-toggle tests
        // but with the state and type exclusion added.
        if (BANNED.contains(mob.getClass())) {
            return Reason.BANNED;
        }
        if (breaksDoors(mob)) {
            return Reason.CLASS_NOT_SAFE;
        }
        if (regionExcluded(mob)) {
            return Reason.REGION_EXCLUDED;
        }
        Map<Class<?>, String> verdicts = verdicts(mob);
        String blocker = verdicts.computeIfAbsent(mob.getClass(), type -> classBlocker(mob));
        if (!blocker.isEmpty()) {
            ParallelStats.blocked(mob.getClass().getName(), blocker);
            return Reason.CLASS_NOT_SAFE;
        }
        return outsideItsDimension(mob) ? Reason.CLASS_NOT_SAFE : Reason.PARALLEL;
    }

    /**
     * The census's verdict on one entity.
     *
     * @return 0 something else, 1 a fit modded mob, 2 a fit vanilla one
     */
    static int censusKind(Entity entity) {
        // Applies the region rules whether or not regions are on, using the current copies of the
        // exclude list and the items setting.
        if (!(entity instanceof Mob mob) || entity.m_213877_()) {
            return 0;
        }
        boolean modded = isModded(mob);
        // Returns 1 for modded and 2 for vanilla only when the region verdict is PARALLEL; banned,
        // excluded or blocked mobs give 0.
        return regionReason(mob, modded) == Reason.PARALLEL ? (modded ? 1 : 2) : 0;
    }

    /** Whether the mob's state or type keeps it out of region parallelism. */
    private static boolean regionExcluded(Mob mob) {
        return !exclusionCause(mob).isEmpty();
    }

    /** Whether a class implements the MoreHitboxes multi-part interface, memoized per class. */
    private static final Map<Class<?>, Boolean> HITBOX_PARTS = new IdentityHashMap<>();

    /**
     * Whether the class or one of its superclasses implements the MoreHitboxes
     * {@code MultiPartEntity} interface; such multi-part mobs are not excluded for being multi-part.
     */
    private static boolean hitboxParts(Class<?> type) {
        // Checks only the interfaces each class in the chain declares directly, not the interfaces
        // those extend. The answer is memoized per class.
        return HITBOX_PARTS.computeIfAbsent(type, each -> {
            for (Class<?> c = each; c != null; c = c.getSuperclass()) {
                for (Class<?> i : c.getInterfaces()) {
                    // Matching by name needs no compile-time link to that interface and still
                    // works when it is not on the classpath.
                    if ("com.github.darkpred.morehitboxes.api.MultiPartEntity".equals(i.getName())) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /** Why a region mob must stay on the level thread. Empty means the entity qualifies. */
    static String exclusionCause(Mob mob) {
        // The tests run in a fixed order and the first match is reported, so a tamed mob that is
        // also riding reports "is riding".
        if (mob.m_21224_()) {
            return "dying";
        }
        if (mob.m_20160_()) {
            return "has a rider";
        }
        if (mob.m_20159_()) {
            return "is riding";
        }
        if (mob.m_21523_()) {
            return "leashed";
        }
        // A multi-part mob passes only when its class chain implements the interface that
        // hitboxParts looks for.
        if (mob.isMultipartEntity() && !hitboxParts(mob.getClass())) {
            return "multi-part";
        }
        if (mob instanceof TamableAnimal tame && tame.m_21824_()) {
            return "tamed";
        }
        if (mob instanceof Animal animal && animal.m_27593_()) {
            return "in love";
        }
        if (mob instanceof AbstractVillager villager && villager.m_35306_()) {
            return "trading";
        }
        // The type lists are consulted only when no state cause applied. The empty string is what
        // regionExcluded treats as qualifying.
        return typeExcluded(mob.m_6095_()) ? "excluded type" : "";
    }

    /**
     * Whether the type is in the built-in or the configured exclusion list, memoized per type and
     * recomputed when the configured list or the region-items setting changes.
     */
    private static boolean typeExcluded(EntityType<?> type) {
        List<? extends String> configured = snapExclude;
        // Compared by reference with the copy, so a fresh list from beginPass clears the memo even
        // when its entries are the same.
        if (configured != excludeListSeen || snapItems != excludeItemsSeen) {
            EXCLUDED_TYPES.clear();
            excludeListSeen = configured;
            excludeItemsSeen = snapItems;
        }
        return EXCLUDED_TYPES.computeIfAbsent(type, each -> {
            String id = BuiltInRegistries.f_256780_.m_7981_(each).toString();
            // With region items on, the enderman ignores the built-in list and is excluded only if
            // it is configured. With region items off it is in the built-in list and is always
            // excluded.
            if (snapItems && ENDERMAN.equals(id)) {
                return configured.contains(id);
            }
            return REGION_EXCLUDED_TYPES.contains(id) || configured.contains(id);
        });
    }

    /** Whether the mob is a zombie that can break doors. */
    private static boolean breaksDoors(Mob mob) {
        // Zombies for which m_34330_ is true are refused in both paths, before any class memo is
        // consulted.
        return mob instanceof Zombie zombie && zombie.m_34330_();
    }

    /** Whether the mob's type is outside the minecraft namespace (memoized per type) or its class is not vanilla. */
    private static boolean isModded(Mob mob) {
        // A mob counts as modded if its registry id has a namespace other than minecraft or its
        // runtime class lies outside the vanilla packages. So a vanilla type backed by a modded
        // subclass is modded. Only the namespace part is memoized; the class part is worked out on
        // every call.
        return MODDED.computeIfAbsent(mob.m_6095_(),
            type -> !"minecraft".equals(BuiltInRegistries.f_256780_.m_7981_(type).m_135827_()))
            || !isVanilla(mob.getClass());
    }

    /** Vanilla means the class, regardless of how the instance is stored. */
    private static boolean isVanilla(Class<?> type) {
        String name = type.getName();
        // A prefix test on the binary name; "java." lets Object, at the top of every superclass
        // walk, count as vanilla.
        return name.startsWith("net.minecraft.") || name.startsWith("java.");
    }

    /**
     * Idle = not dying, no target, no attacker, no rider, not riding, not leashed, not tamed, not
     * angry, and no brain memories.
     */
    private static boolean idle(Mob mob) {
        // The final test requires the collection reached through m_6274_ to be empty; any entry in
        // it makes the mob busy.
        return !mob.m_21224_()
            && mob.m_5448_() == null
            && mob.m_21188_() == null
            && !mob.m_20160_()
            && !mob.m_20159_()
            && !mob.m_21523_()
            && !(mob instanceof TamableAnimal tame && tame.m_21824_())
            && !(mob instanceof NeutralMob neutral && neutral.m_21660_())
            && mob.m_6274_().m_147340_().isEmpty();
    }

    /**
     * The player distance for modded mobs: their follow range plus a margin, at least the
     * configured floor. Falls back to the configured distance when the setting is off or the
     * attribute is missing.
     */
    private static double moddedDistance(Mob mob, double configured) {
        // The floor and margin are read live. For example, follow range 16, margin 8 and floor 48
        // give 48.
        if (!PerformanceConfig.parallelInterestRange() || !mob.m_21204_().m_22171_(Attributes.f_22277_)) {
            return configured;
        }

        return Math.max(PerformanceConfig.parallelInterestFloor(),
            mob.m_21133_(Attributes.f_22277_) + PerformanceConfig.parallelInterestMargin());
    }

    /** Whether any player stands within the squared distance (short-circuits). */
    private static boolean playerNear(ServerLevel level, Mob mob, double maxDistanceSq) {
        // Compares squared distances, so callers pass distance times distance. It stops at the
        // first player strictly inside that radius.
        for (Player player : level.m_6907_()) {
            if (player.m_20280_(mob) < maxDistanceSq) {
                return true;
            }
        }
        return false;
    }

    /**
     * Why this class may not tick on a worker, or empty if it may. Vanilla classes are allowed
     * unless they are (a subclass of) an unsafe vanilla mob type or carry an unsafe vanilla goal;
     * every non-vanilla class and every non-vanilla goal is refused unless listed green (or, for
     * classes, dimension-only).
     */
    private static String classBlocker(Mob mob) {
        // Worked out once before the goal walks; it is the same condition that chose the memo this
        // verdict is stored in.
        boolean villageFree = villageGoalQuiet(mob);
        // The first walk checks each vanilla class below Mob against the unsafe mob names. A
        // modded subclass of AbstractVillager, for example, is caught here through its vanilla
        // ancestor.
        for (Class<?> type = mob.getClass(); type != null && type != Mob.class; type = type.getSuperclass()) {
            if (isVanilla(type) && unsafeMob(type.getSimpleName())) {
                return "vanilla mob type " + type.getSimpleName();
            }
        }
        // The second walk requires every non-vanilla class, from the runtime class up to the first
        // vanilla ancestor, to be green or dimension-only. One unlisted modded superclass refuses
        // the whole chain.
        for (Class<?> type = mob.getClass(); type != null && !isVanilla(type); type = type.getSuperclass()) {
            if (!GREEN.contains(type.getName()) && !DIMENSION_ONLY.containsKey(type.getName())) {
                return (isAudited(type) ? "class (not green) " : "class (not audited) ") + type.getName();
            }
        }

        // Both goal sets are checked, this one first, and the first unsafe goal found is the
        // reported blocker.
        for (WrappedGoal wrapped : mob.f_21345_.m_148105_()) {
            if (!goalIsSafe(wrapped.m_26015_().getClass(), villageFree)) {
                return goalBlocker(wrapped.m_26015_().getClass());
            }
        }
        for (WrappedGoal wrapped : mob.f_21346_.m_148105_()) {
            if (!goalIsSafe(wrapped.m_26015_().getClass(), villageFree)) {
                return goalBlocker(wrapped.m_26015_().getClass());
            }
        }
        return "";
    }

    private static String goalBlocker(Class<?> goal) {
        // The text tells apart vanilla goals, modded goals that are listed but not green, and
        // modded goals that are not listed at all.
        return (isVanilla(goal) ? "vanilla goal " : isAudited(goal) ? "goal (not green) " : "goal (not audited) ") + goal.getName();
    }

    /** Whether the class is in the audited list. */
    private static boolean isAudited(Class<?> type) {
        return ALL_AUDITED.contains(type.getName());
    }

    /**
     * A goal may run parallel only if it is explicitly green, or a vanilla goal with no unsafe
     * ancestor. {@link MoveThroughVillageGoal} is also allowed while the village goals are quiet.
     */
    private static boolean goalIsSafe(Class<?> goal, boolean villageFree) {
        // The exemption matches the exact class, so a subclass of MoveThroughVillageGoal still
        // goes through the ancestor walk below.
        if (villageFree && goal == MoveThroughVillageGoal.class) {
            return true;
        }
        if (!isVanilla(goal)) {
            // Non-vanilla goals depend only on GREEN, and their vanilla superclasses are not
            // examined.
            return GREEN.contains(goal.getName());
        }
        // Walks the goal and its vanilla superclasses, so a vanilla goal that extends an unsafe
        // one is also unsafe.
        for (Class<?> type = goal; type != null && isVanilla(type); type = type.getSuperclass()) {
            if (unsafeGoal(type.getSimpleName())) {
                return false;
            }
        }
        return true;
    }

    private static boolean unsafeMob(String simpleName) {
        // A name that is in both sets is unsafe only while the live village/raid setting is off.
        // For example, Raider is allowed with the setting on, while WitherBoss never is.
        return UNSAFE_VANILLA_MOBS.contains(simpleName)
            && !(VILLAGE_RAID_MOBS.contains(simpleName) && PerformanceConfig.parallelVillageRaidMobs());
    }

    private static boolean unsafeGoal(String simpleName) {
        // The same rule for goals: MoveThroughVillageGoal is unsafe only with the setting off, on
        // top of the exact-class exemption in goalIsSafe.
        return UNSAFE_VANILLA_GOALS.contains(simpleName)
            && !(VILLAGE_RAID_GOALS.contains(simpleName) && PerformanceConfig.parallelVillageRaidMobs());
    }
}
