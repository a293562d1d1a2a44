/*
 * The Cult of Azazel hooks on the booted stand-in server: the Demonic Bell tolling, waking and then
 * stunning Azazel with his defence sound, his believers shielded while he sleeps, the chestplate's one boost a flight, and
 * the chestplate and the Harbinger robe taking no rocket while gliding.
 */
package com.lorrato.abyssalascentcore.compat.netherman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.benji.netherman.NethermanRegistry;
import com.benji.netherman.entity.AzazelEntity;
import com.benji.netherman.entity.BelieverEntity;
import com.gametechbc.traveloptics.TravelopticsItems;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NethermanJobsTest {

    /**
     * One server shared by every test here, so each test puts back the equipment, hands and
     * entities it changes before it ends.
     */
    private static TestServer host;
    /**
     * Built from the player once, so the shielding checks and both damage calls use a hit that
     * comes from the player.
     */
    private static DamageSource hit;

    @BeforeAll
    static void start() {
        host = TestServer.get();
        hit = host.player.m_269291_().m_269075_(host.player);
        // The player stands at x 0.5, so Azazel spawned at 8.5 is 8 blocks off and the believer at
        // 12.5 is 4 blocks beyond him.
        host.place(host.overworld, 0.5, 64.0, 0.5);
    }

    /**
     * Creates an entity of the given type in the overworld at (x, 64, 0.5), on the player's row,
     * and adds it to the level before returning it.
     */
    private static <T extends Entity> T spawn(EntityType<T> type, double x) {
        T entity = type.m_20615_(host.overworld);
        entity.m_6034_(x, 64.0, 0.5);
        host.overworld.m_7967_(entity);
        return entity;
    }

    @Test
    void theBellWakesAzazelThenStunsHimAndShieldsNoLongerHold() {
        AzazelEntity azazel = spawn(NethermanRegistry.AZAZEL.get(), 8.5);
        BelieverEntity believer = spawn(NethermanRegistry.BELIEVER.get(), 12.5);
        assertTrue(AzazelWake.blocks(azazel, hit), "dormant, he takes no damage");
        believer.m_6469_(hit, 8.0F);
        // The 8-point hit takes off only 2, a quarter, so the value read 20 before; after the bell
        // the same hit takes the full 8, from 18 down to 10.
        assertEquals(18.0F, believer.m_21223_(), "a believer near a sleeping Azazel takes a quarter");

        Item bell = AbyssalAscentItems.DEMONIC_BELL.get();
        // Clears earlier packets first, so the count of "BellCall" deliveries below counts only
        // this ring.
        TestServer.channel().clearDeliveries();
        bell.m_7203_(host.overworld, host.player, InteractionHand.MAIN_HAND);
        assertEquals(1, TestServer.sent("BellCall").size(), "the bell's toll is sent to the player");
        assertTrue(azazel.m_20088_().m_135370_(AzazelEntity.IS_AGGRO));
        // Waking also hands Azazel the ringer as his target, not just the aggro flag.
        assertEquals(host.player, azazel.m_5448_());
        assertFalse(AzazelWake.blocks(azazel, hit));
        believer.m_6469_(hit, 8.0F);
        assertEquals(10.0F, believer.m_21223_());

        // Rung again while he is awake and idle: stunned for 100 ticks, with his defence sound; a third ring waits out the cooldown.
        bell.m_7203_(host.overworld, host.player, InteractionHand.MAIN_HAND);
        assertTrue(host.overworld.sounds().stream().anyMatch(heard -> heard.sound() == NethermanRegistry.DEFENCE.get()));
        // In this test 2 is the stunned attack state and 1 the state opened to a hit, as the next
        // assertions show.
        assertEquals(2, azazel.m_20088_().m_135370_(AzazelEntity.ATTACK_STATE));
        assertEquals(100, azazel.getAttackTimer());
        assertTrue(AzazelStun.stunned(azazel));
        AzazelStun.openForHit(azazel);
        assertEquals(1, azazel.m_20088_().m_135370_(AzazelEntity.ATTACK_STATE), "opened to a hit");
        AzazelStun.closeAfterHit(azazel);
        assertEquals(2, azazel.m_20088_().m_135370_(AzazelEntity.ATTACK_STATE));
        // Remembers how many messages the player has so far, so get(seen) reads the first message
        // the third ring adds.
        int seen = host.player.receivedMessages().size();
        bell.m_7203_(host.overworld, host.player, InteractionHand.MAIN_HAND);
        assertEquals("The bell can stun again in 45 s", host.player.receivedMessages().get(seen).getString());
        // 900 ticks at 20 a second is the 45 s in the message, so the third ring came before any
        // tick of the cooldown ran.
        assertEquals(900, AzazelStun.ring(azazel), "the cooldown runs from the stun");
        // Both entities leave the shared level so later tests don't meet a shielding Azazel.
        host.overworld.removeEntity(azazel);
        host.overworld.removeEntity(believer);
    }

    @Test
    void theChestplateBoostsOncePerFlightWithAnEmptyHand() {
        Item chestplate = NethermanRegistry.AZAZEL_CHESTPLATE.get();
        host.player.m_8061_(EquipmentSlot.CHEST, new ItemStack(chestplate));
        host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Off the glide the check passes without spending the flight's one boost, which the next
        // two calls then use up.
        assertTrue(PreacherBoost.allow(host.player, InteractionHand.MAIN_HAND), "not gliding: not limited");
        host.player.setFallFlying(true);
        assertTrue(PreacherBoost.allow(host.player, InteractionHand.MAIN_HAND));
        assertFalse(PreacherBoost.allow(host.player, InteractionHand.MAIN_HAND), "spent for this flight");
        // With an item in the hand the use is not the boost, so it passes even after the boost is
        // spent.
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(chestplate));
        assertTrue(PreacherBoost.allow(host.player, InteractionHand.MAIN_HAND), "a full hand is not the boost");
        // The glide flag and chest slot are put back because the other tests reuse the same
        // player.
        host.player.setFallFlying(false);
        host.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
    }

    @Test
    void theChestplateAndTheHarbingerRobeTakeNoRocketWhileGliding() {
        // The held rocket stays in the main hand for both chest items; useRocket reads that hand.
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42688_));
        for (Item wings : List.of(NethermanRegistry.AZAZEL_CHESTPLATE.get(), TravelopticsItems.FORLORN_HARBINGER_ROBE.get())) {
            host.player.m_8061_(EquipmentSlot.CHEST, new ItemStack(wings));
            host.player.setFallFlying(true);
            // Gliding in either chest item, the rocket use is refused with FAIL.
            assertEquals(InteractionResult.FAIL, useRocket());
            host.player.setFallFlying(false);
            assertNotEquals(InteractionResult.FAIL, useRocket(),
                    "on the ground the rocket is used");
        }
        // Empties the chest slot and hand so no later test starts gliding with a rocket.
        host.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /** The player's right-click with the held rocket, as the game's use of a held item takes it. */
    private static InteractionResult useRocket() {
        return host.player.f_8941_.m_6261_(host.player, host.player.m_9236_(), host.player.m_21205_(), InteractionHand.MAIN_HAND);
    }
}
