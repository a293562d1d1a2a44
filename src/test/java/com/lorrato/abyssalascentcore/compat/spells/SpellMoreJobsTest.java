/*
 * Mobs casting spells on the booted stand-in server, through the listener the start registers: the
 * Underzealot's casting goal, the fresh Watcher's blinding, and the Watcher's on-hit spells on
 * their cooldowns. Also a disoriented diver's cast refused, with only that reason given.
 */
package com.lorrato.abyssalascentcore.compat.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.lorrato.abyssalascentcore.TestServer;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.spells.StandInSpell;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.Test;

/**
 * The tests share the one booted server from TestServer.get(), so each test puts back what it
 * changes before it ends: its mobs, the player's health, or the player's game mode and place.
 */
class SpellMoreJobsTest {

    private final TestServer server = TestServer.get();

    /**
     * Builds the damage source for the test hits with the given mob as the attacker, so the
     * Watcher's on-hit listener sees the Watcher as the one that struck.
     */
    private static DamageSource hit(LivingEntity attacker) {
        return attacker.m_269291_().m_269333_(attacker);
    }

    @Test
    void underzealotGainsOneCastingGoalThatSlashesEverySixtyTicks() {
        UnderzealotEntity zealot = ACEntityRegistry.UNDERZEALOT.get().m_20615_(server.overworld);
        zealot.m_6034_(0.5, 64, 5.5);
        server.overworld.m_7967_(zealot);
        // The zealot joins, leaves and joins again; the count of one below shows that the second
        // join swaps the casting goal rather than adding a second one.
        server.overworld.removeEntity(zealot);
        server.overworld.m_7967_(zealot);
        // Goals are picked out by their simple class name "CastAtTargetGoal", so the test needs no
        // compile-time reference to that class.
        List<Goal> casting = zealot.f_21345_.m_148105_().stream().map(w -> w.m_26015_())
                .filter(goal -> goal.getClass().getSimpleName().equals("CastAtTargetGoal")).toList();
        assertEquals(1, casting.size(), "joining again replaces the goal");
        Goal goal = casting.get(0);
        assertFalse(goal.m_8036_(), "no target");

        // The player stands at z 0.5, five blocks north of the zealot at z 5.5, which is why
        // facing the player reads as -180 below.
        server.place(server.overworld, 0.5, 64, 0.5);
        zealot.m_6710_(server.player);
        assertTrue(goal.m_8036_());
        // Iron's blood slash is found, so on the 61st tick the zealot turns to the player (north) to cast it.
        for (int i = 0; i < 60; i++) {
            goal.m_8037_();
        }
        // After 60 ticks the yaw is still the untouched 0, so the wait has not run out yet; the
        // 61st call is the first to act.
        assertEquals(0.0F, zealot.m_146908_());
        goal.m_8037_();
        assertEquals(-180.0F, zealot.m_146908_(), 1e-3);
        // Out of its 20-block reach it holds back.
        zealot.m_146922_(0.0F);
        zealot.m_6034_(0.5, 64, 40.5);
        for (int i = 0; i < 61; i++) {
            goal.m_8037_();
        }
        assertEquals(0.0F, zealot.m_146908_());
        zealot.m_146870_();
    }

    @Test
    void watcherBlindsOnArrivalAndCastsOnHitOnItsCooldowns() {
        // Effects are cleared first so blindness left by an earlier test cannot make the fresh
        // Watcher's check pass.
        server.player.m_21221_().clear();
        WatcherEntity loaded = ACEntityRegistry.WATCHER.get().m_20615_(server.overworld);
        // The event is posted by hand with its loaded-from-disk flag true, as for a mob read back
        // from a save, and this mob never enters the level.
        StandInHost.post(new EntityJoinLevelEvent(loaded, server.overworld, true));
        assertFalse(server.player.m_21023_(MobEffects.f_19610_), "one loaded from disk is not fresh");
        WatcherEntity watcher = ACEntityRegistry.WATCHER.get().m_20615_(server.overworld);
        server.overworld.m_7967_(watcher);
        assertEquals(1, server.player.m_21221_().get(MobEffects.f_19610_).m_19564_());

        List<ServerLevel.Sound> heard = server.player.heardSounds();
        int before = heard.size();
        server.player.m_6469_(hit(watcher), 2.0F);
        // The first hit pushes the swarm's ready time in the Watcher's persistent data past the
        // current game time even though the Watcher has no target, so that cooldown starts whether
        // or not anything is cast.
        assertTrue(watcher.getPersistentData().m_128454_("abyssal_ascent_cast_ready_nocturnal_swarm") > server.overworld.m_46467_());
        assertEquals(before, heard.size(), "no target: no Eek");
        watcher.m_6710_(server.player);
        server.player.m_6469_(hit(watcher), 2.0F);
        // Travel Optics' Eek is found and cast, so its sound is played to the player hit.
        assertEquals(before + 1, heard.size());
        assertEquals(new ResourceLocation("traveloptics", "eek"), heard.get(heard.size() - 1).sound().m_11660_(), "played to the player hit");
        // The third hit lands in the same tick as the second, well inside the Eek's cooldown.
        server.player.m_6469_(hit(watcher), 2.0F);
        assertEquals(before + 1, heard.size(), "the Eek waits 100 ticks");
        watcher.m_146870_();
        // Puts back what the three hits of 2.0 took, so later tests start at full.
        server.player.m_21153_(server.player.m_21233_());
    }

    @Test
    void aDisorientedDiverCannotCastAndIsToldOnlyThat() {
        // Open sea and disorientation are both set, so two reasons to refuse a cast hold at once
        // and the test can check which one is reported.
        server.inOpenSea();
        server.disorient();
        try {
            List<Component> received = server.player.receivedMessages();
            int seen = received.size();
            // A fire spell in smothered air, but disorientation is checked first.
            StandInSpell fireball = new StandInSpell(new ResourceLocation("irons_spellbooks", "fireball"), SchoolRegistry.FIRE, 1);
            // The false result is the refusal: a level 1 cast from a spellbook in the main hand.
            assertFalse(fireball.attemptInitiateCast(ItemStack.f_41583_, 1, server.player.m_9236_(), server.player, CastSource.SPELLBOOK, false, "mainhand"));
            // Only messages that arrive after the count taken before the cast are read, each as
            // its translation key; a list holding exactly one key shows no second refusal message
            // follows.
            List<String> told = received.subList(seen, received.size()).stream()
                    .map(line -> ((TranslatableContents) line.m_214077_()).m_237508_()).toList();
            assertEquals(List.of("message.abyssalascentcore.disorientated"), told);
        } finally {
            // Later tests on the shared server rely on the player being in creative at spawn.
            server.player.m_143403_(GameType.CREATIVE);
            server.place(server.overworld, 0.5, 64, 0.5);
        }
    }
}
