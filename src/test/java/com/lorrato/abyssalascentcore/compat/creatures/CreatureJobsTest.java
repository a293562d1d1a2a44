/*
 * The creature jobs on the stand-in dedicated server: Fossils' swimmers, Alex's Caves' submarine,
 * Myths of the Sea's Bake Kujira and Aquamirae's anglerfish come from the partners' registries at
 * boot, and the host's ticks and living events run the listeners.
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.cerbon.myths_of_the_sea.entity.MotsEntities;
import com.cerbon.myths_of_the_sea.entity.custom.bake_kujira.BakeKujiraEntity;
import com.github.teamfossilsarcheology.fossil.entity.ModEntities;
import com.github.teamfossilsarcheology.fossil.entity.prehistoric.base.PrehistoricSwimming;
import com.lorrato.abyssalascentcore.TestServer;
import com.obscuria.aquamirae.AquamiraeRegistry;
import com.obscuria.aquamirae.common.entities.Anglerfish;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the creature listeners on one shared server. start fills the world around the origin with
 * water once. Each test creates creatures through add, which records them, and clear dismounts the
 * player, puts them back at 0.5, 64, 0.5 and discards what was recorded. piloted, refused and by
 * set up the common situations: the player riding a submarine at height 30, a target request that
 * may be turned down, and damage from a given attacker. Tests then tick the host and check
 * targets, navigation paths and the result of damage.
 */
class CreatureJobsTest {

    private static TestServer host;
    /**
     * JUnit makes a new instance for each test, so this list holds only the current test's
     * entities.
     */
    private final List<Entity> made = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = TestServer.get();
        // Done once for all tests. The slab test lays stone into part of this region and fills it
        // back with the same block afterwards.
        Worldgen.fill(host.overworld, -20, 20, -20, 20, 45, 40, Blocks.f_49990_);
    }

    @AfterEach
    void clear() {
        // Undoes what a test leaves on the shared player (mount and position) before discarding
        // every entity this test added.
        host.player.m_8127_();
        host.place(host.overworld, 0.5, 64.0, 0.5);
        for (Entity each : made) each.m_146870_();
    }

    /**
     * Places, spawns and records the entity so clear will discard it. The same entity is returned
     * with its own type.
     */
    private <T extends Entity> T add(T entity, double x, double y, double z) {
        entity.m_6034_(x, y, z);
        host.overworld.m_7967_(entity);
        made.add(entity);
        return entity;
    }

    private PrehistoricSwimming fossil(EntityType<PrehistoricSwimming> type, double x, double y, double z) {
        // Builds a swimmer of the given Fossils type in the overworld and adds it through add.
        return add(new PrehistoricSwimming(type, host.overworld), x, y, z);
    }

    /** The player at the helm of a submarine in the water, looking along +z. */
    private SubmarineEntity piloted() {
        // The submarine and the player are put at the same point before mounting, so every piloted
        // test starts from 0.5, 30, 0.5.
        SubmarineEntity sub = add(new SubmarineEntity(ACEntityRegistry.SUBMARINE.get(), host.overworld), 0.5, 30, 0.5);
        host.place(host.overworld, 0.5, 30, 0.5);
        host.player.m_7998_(sub, true);
        return sub;
    }

    /** Whether the mob, its target cleared, keeps none when given this one. */
    private static boolean refused(Mob mob, LivingEntity target) {
        // Clearing first keeps an earlier target from making the check pass. The method returns
        // true when the mob ends without this target and false when it took it.
        mob.m_6710_(null);
        mob.m_6710_(target);
        return mob.m_5448_() != target;
    }

    /**
     * A damage source whose attacker is the given creature, used to test who may hurt whom.
     */
    private static DamageSource by(LivingEntity attacker) {
        return attacker.m_269291_().m_269333_(attacker);
    }

    @Test
    void aPilotedSubmarineDrawsMosasaurusAndFishWhileOthersAreLeftAlone() {
        SubmarineEntity sub = piloted();
        PrehistoricSwimming mosasaurus = fossil(ModEntities.MOSASAURUS.get(), 6.5, 30, 0.5);
        Anglerfish fish = add(AquamiraeRegistry.ANGLERFISH.get().m_20615_(host.overworld), 0.5, 30, 18.5);
        // The mosasaurus, 6 blocks off on x, and the fish, 18 blocks along z, both react within 20
        // ticks. The fish's path must end on the submarine's block.
        host.ticks(20);
        assertSame(host.player, mosasaurus.m_5448_());
        assertNotNull(fish.m_21573_().m_26570_(), "the fish swims to the submarine");
        assertEquals(sub.m_20183_(), fish.m_21573_().m_26570_().m_77406_());

        // Out of the submarine the player is dropped by every mosasaurus near them.
        host.player.m_8127_();
        // Twenty ticks after dismounting, the mosasaurus has dropped the player.
        host.ticks(20);
        assertNull(mosasaurus.m_5448_());
    }

    @Test
    void anglerfishLetGoAfterFifteenSecondsAndIgnorePlayersUntilProvoked() {
        Anglerfish fish = add(AquamiraeRegistry.ANGLERFISH.get().m_20615_(host.overworld), 0.5, 30, 5.5);
        fish.m_6710_(host.player);
        // A player target is held through 300 ticks and dropped on the 301st, which is 15 seconds
        // at 20 ticks a second.
        host.ticks(300);
        assertSame(host.player, fish.m_5448_());
        host.ticks(1);
        assertNull(fish.m_5448_());
        assertTrue(refused(fish, host.player));
        // The fish may still take itself as a target, which shows the refusal applies only to
        // players.
        assertFalse(refused(fish, fish), "only player targets are refused");
        AnglerfishChase.provoked(fish);
        // Once provoked, the fish may target the player again.
        assertFalse(refused(fish, host.player));
    }

    @Test
    void mosasaurusHuntsOnlyPilotsAndFleesAfterBitingTheSubmarine() {
        PrehistoricSwimming mosasaurus = fossil(ModEntities.MOSASAURUS.get(), 0.5, 30, 6.5);
        host.place(host.overworld, 0.5, 30, 0.5);
        // The player is in the water but not in a submarine, so the mosasaurus refuses them; once
        // they pilot at the same spot it accepts them.
        assertTrue(refused(mosasaurus, host.player), "a swimmer is not hunted");
        SubmarineEntity sub = piloted();
        assertFalse(refused(mosasaurus, host.player));

        // Its bite lands on the hull, not the pilot, and sends it 32 blocks away for 30 s.
        assertFalse(host.player.m_6469_(by(mosasaurus), 6.0F));
        assertTrue(MosasaurusHunter.fleeing(mosasaurus));
        assertTrue(refused(mosasaurus, host.player));
        assertEquals(38, mosasaurus.m_21573_().m_26570_().m_77406_().m_123343_());
        // 600 ticks are the 30 seconds; after them it may hunt again, and the player is still in
        // the submarine.
        host.ticks(600);
        assertFalse(MosasaurusHunter.fleeing(mosasaurus));
        assertFalse(refused(mosasaurus, host.player));
        assertSame(sub, host.player.m_20202_());
    }

    @Test
    void sarcosuchusLosesPreyInTheDarkAndFleesFromTheFloodlights() {
        host.place(host.overworld, 0.5, 30, 0.5);
        PrehistoricSwimming near = fossil(ModEntities.SARCOSUCHUS.get(), 0.5, 30, 2.5);
        PrehistoricSwimming far = fossil(ModEntities.SARCOSUCHUS.get(), 0.5, 30, 12.5);
        near.m_6710_(host.player);
        far.m_6710_(host.player);
        // After the check, the one 2 blocks away keeps the player while the one 12 blocks away
        // loses them.
        host.ticks(5);   // nearby sarcosuchus are looked up again every 5 ticks of the player's
        assertSame(host.player, near.m_5448_(), "close by it still finds the player");
        assertNull(far.m_5448_(), "further off it loses them in the dark");

        SubmarineEntity sub = piloted();
        // The lights are switched on before the far one is given the player again.
        sub.setLightsOn(true);
        far.m_6710_(host.player);
        host.ticks(5);
        assertNull(far.m_5448_());
        assertTrue(SarcosuchusStalker.scared(far));
        // Its path ends past z 25, more than 12 blocks beyond where it stood at z 12.5.
        assertTrue(far.m_21573_().m_26570_().m_77406_().m_123343_() > 25, "it swims away from the light");
    }

    @Test
    void crassigyrinusSparesTheKujiraAndTakesTheNearestPlayerInTheWater() {
        PrehistoricSwimming crassigyrinus = fossil(ModEntities.CRASSIGYRINUS.get(), 0.5, 30, 8.5);
        BakeKujiraEntity whale = add(new BakeKujiraEntity(MotsEntities.BAKE_KUJIRA.get(), host.overworld), 5.5, 30, 8.5);
        assertTrue(refused(crassigyrinus, whale));
        // Crassigyrinus refuses the Bake Kujira as a target and cannot hurt it, but its bite on
        // the player lands.
        assertFalse(whale.m_6469_(by(crassigyrinus), 3.0F));
        assertTrue(host.player.m_6469_(by(crassigyrinus), 3.0F));
        // Health is restored to full so later tests do not start with a wounded player.
        host.player.m_21153_(host.player.m_21233_());

        // At height 80 the player is out of the water, so ten ticks leave crassigyrinus without a
        // target; back at 30, ten ticks give it the player.
        host.place(host.overworld, 0.5, 80, 0.5);
        host.ticks(10);
        assertNull(crassigyrinus.m_5448_(), "a player out of the water is left alone");
        host.place(host.overworld, 0.5, 30, 0.5);
        host.ticks(10);
        assertSame(host.player, crassigyrinus.m_5448_());
    }

    @Test
    void theBakeKujiraIsAQuarterSizeSparesCrassigyrinusAndChasesPlayersItSees() {
        BakeKujiraEntity whale = add(new BakeKujiraEntity(MotsEntities.BAKE_KUJIRA.get(), host.overworld), 5.5, 30, 8.5);
        assertEquals(1.0F, whale.m_20205_());
        assertEquals(0.5F, whale.m_20206_());
        // Width 1.0 and height 0.5 are checked exactly; eye height is checked as 0.2125 within
        // 1e-6.
        assertEquals(0.2125F, whale.m_20192_(), 1e-6);

        PrehistoricSwimming crassigyrinus = fossil(ModEntities.CRASSIGYRINUS.get(), 0.5, 30, 8.5);
        // The whale refuses crassigyrinus as a target and cannot hurt it, but it takes the player
        // within five ticks of them being placed in the water.
        assertTrue(refused(whale, crassigyrinus));
        assertFalse(crassigyrinus.m_6469_(by(whale), 3.0F));
        host.place(host.overworld, 0.5, 30, 0.5);
        host.ticks(5);
        assertSame(host.player, whale.m_5448_());
        assertFalse(refused(whale, host.player));
    }

    @Test
    void aStuckBakeKujiraKeepsItsDetourWhileRockLiesBetweenItAndItsTarget() {
        // On a stone slab in the water, its target below; held still, as one pressed on the rock.
        Worldgen.fill(host.overworld, -15, 30, -15, -5, 30, -5, Blocks.f_50069_);
        // The whale sits one block above the stone layer at height 30 and the player six blocks
        // below it, so the stone lies straight between them.
        BakeKujiraEntity whale = add(new BakeKujiraEntity(MotsEntities.BAKE_KUJIRA.get(), host.overworld), -9.5, 31, -9.5);
        // Zero movement speed keeps the whale in place, so the only way a detour appears is
        // through the stuck handling.
        whale.m_21051_(Attributes.f_22279_).m_22100_(0.0);
        host.place(host.overworld, -9.5, 25, -9.5);
        whale.m_6710_(host.player);
        // Eleven ticks cover the ten stuck ticks plus one to plan. A path of more than one node is
        // the detour.
        host.ticks(11);
        Path detour = whale.m_21573_().m_26570_();
        assertTrue(detour != null && detour.m_77398_() > 1, "stuck for 10 ticks, it takes a detour round the slab");
        host.ticks(20);
        // The same Path object 20 ticks later shows the detour was not replaced while the stone
        // still blocks the line.
        assertSame(detour, whale.m_21573_().m_26570_(), "the slab still lies between, so no straight swim ends it");
        // Puts water back over the slab so later tests find the shared water whole.
        Worldgen.fill(host.overworld, -15, 30, -15, -5, 30, -5, Blocks.f_49990_);
    }
}
