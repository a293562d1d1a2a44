/*
 * The Fossils and Archeology hooks on the booted stand-in server: sleep skipped in the
 * Radmagstoric zone as the sleep-system mixin asks, creatures placed hungry, and the rivalry
 * goal given to listed hunters as they join a level.
 */
package com.lorrato.abyssalascentcore.compat.prehistoric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.teamfossilsarcheology.fossil.entity.prehistoric.base.Prehistoric;
import com.github.teamfossilsarcheology.fossil.entity.prehistoric.base.PrehistoricCreature;
import com.github.teamfossilsarcheology.fossil.entity.prehistoric.system.SleepSystem;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every test shares the one booted server from TestServer.get(), so creatures spawned in one test
 * stay in the overworld for the others; the placements at x 0.5, 3.5, 100 to 106 and 200.5 keep
 * them apart.
 */
class PrehistoricJobsTest {

    /**
     * Set once in start before any test runs; the tests read its overworld and its server from it.
     */
    private static TestServer host;

    /** A test's own Fossils creature, with a hunger meter of 25. */
    static class Creature extends Prehistoric {
        Creature(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }
        /**
         * A meter of 25 makes the halving test odd: the test expects 13 from a full 25, so half is
         * taken rounding up.
         */
        @Override public int getMaxHunger() { return 25; }
    }

    @BeforeAll
    static void start() {
        host = TestServer.get();
    }

    private static Creature creature(ServerLevel level, double x) {
        // Builds the test's own type under abyssal_test:prehistoric with a 2 by 2 box in category
        // CREATURE, then places the creature through spawn.
        return spawn(level, TestServer.type("abyssal_test:prehistoric", Creature::new, MobCategory.CREATURE, 2.0F, 2.0F), x);
    }

    /** One of the species the Fossils stand-in registers. */
    @SuppressWarnings("unchecked")
    private static PrehistoricCreature species(String id, double x) {
        // The cast is unchecked, so the id must name a registered fossil type whose entities are
        // PrehistoricCreature.
        return spawn(host.overworld, (EntityType<PrehistoricCreature>) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("fossil", id)), x);
    }

    /**
     * Every creature goes to y 64 and z 0.5, so only x tells two spawns apart.
     */
    private static <T extends Mob> T spawn(ServerLevel level, EntityType<T> type, double x) {
        T creature = type.m_20615_(level);
        creature.m_6034_(x, 64.0, 0.5);
        level.m_7967_(creature);
        return creature;
    }

    @Test
    void sleepIsSkippedOnlyInTheZoneAndOnlyWhenNotForced() {
        ServerLevel zone = host.server.m_129880_(PackLevels.RADMAGSTORIC_ZONE);
        Creature inZone = creature(zone, 0.5);
        SleepSystem sleep = new SleepSystem(inZone);
        // Sleeping must be set first, or keepAwake would have nothing to skip.
        sleep.setSleeping(true);
        assertTrue(AwakeInZone.keepAwake(sleep), "the mixin skips the sleep tick");
        assertFalse(inZone.m_5803_(), "and the creature is woken");
        // With the sleep forced, keepAwake returns false and the creature is still reported
        // asleep.
        sleep.setSleepForced(true);
        assertFalse(AwakeInZone.keepAwake(sleep), "a forced sleep is left alone");
        assertTrue(inZone.m_5803_());

        // In the overworld keepAwake returns false; this sleep system was never set sleeping.
        SleepSystem outside = new SleepSystem(creature(host.overworld, 0.5));
        assertFalse(AwakeInZone.keepAwake(outside));
        // keepAwake takes any Object, and one that is no SleepSystem gives false.
        assertFalse(AwakeInZone.keepAwake(new Object()), "not a sleep system");
    }

    @Test
    void placedCreaturesStartAtHalfTheirHunger() {
        Creature creature = creature(host.overworld, 3.5);
        creature.setHunger(25);
        PrehistoricHunger.startHungry(creature);
        assertEquals(13, creature.getHunger());
        // A Zombie is no Prehistoric, so startHungry must return without throwing.
        Zombie plain = new Zombie(EntityType.f_20501_, host.overworld);
        PrehistoricHunger.startHungry(plain); // not a Fossil creature: nothing to set
    }

    @Test
    void huntersAttackOtherFactionsButNotTheirOwnOrTameOnes() {
        PrehistoricCreature rex = species("tyrannosaurus", 100.5);
        PrehistoricCreature trike = species("triceratops", 106.5);
        // The spinosaurus at 102.5 is 2 blocks from the rex and nearer than the triceratops at 6,
        // yet it is the one the goal must pass over.
        species("spinosaurus", 102.5);
        // The rivalry goal is the one wrapped at priority 5; orElseThrow fails the test if the rex
        // was never given it.
        Goal rivalry = rex.f_21346_.m_148105_().stream().filter(g -> g.m_26012_() == 5)
                .map(WrappedGoal::m_26015_).findFirst().orElseThrow();
        assertTrue(chosen(rivalry));
        // Starting the goal is what sets the target that the next assertion reads.
        rivalry.m_8056_();
        assertEquals(trike, rex.m_5448_(), "the grazer, not the fellow tyrant");

        // Clearing the target first lets the null check below show that nothing new was picked.
        rex.m_6710_(null);
        trike.m_7105_(true);
        assertFalse(chosen(rivalry), "a tame creature is not hunted");
        assertNull(rex.m_5448_());
        PrehistoricCreature grazer = species("stegosaurus", 200.5);
        // The stegosaurus is no listed hunter, so no goal sits at priority 5.
        assertTrue(grazer.f_21346_.m_148105_().stream().noneMatch(g -> g.m_26012_() == 5), "not a hunter");
    }

    private static boolean chosen(Goal goal) {
        // The goal looks once in ten tries on average.
        for (int i = 0; i < 300; i++) if (goal.m_8036_()) return true;
        return false;
    }
}
