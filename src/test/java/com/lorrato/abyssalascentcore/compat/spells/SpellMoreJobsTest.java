/*
 * Mobs casting spells on the booted stand-in server, through the listener the start registers: the
 * Underzealot's casting goal, the fresh Watcher's blinding, and the Watcher's on-hit spells on
 * their cooldowns. Also a disoriented diver's cast refused, with only that reason given.
 */
package com.lorrato.abyssalascentcore.compat.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.lorrato.abyssalascentcore.TestServer;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.Test;

class SpellMoreJobsTest {

    private final TestServer server = TestServer.get();
    /** The spells cast, as "id@level". */
    private static final List<String> CAST = new ArrayList<>();

    private static void spell(String id, SchoolType school) {
        SpellRegistry.register(new AbstractSpell() {
            @Override public ResourceLocation getSpellResource() { return new ResourceLocation(id); }
            @Override public SchoolType getSchoolType() { return school; }
            @Override public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
                CAST.add(id + "@" + spellLevel);
            }
        });
    }

    private static <T extends Mob> T mob(String name, EntityType.EntityFactory<T> factory, Level level) {
        return TestServer.type("alexscaves:" + name, factory, MobCategory.MONSTER, 0.6F, 1.8F).m_20615_(level);
    }

    private static DamageSource hit(LivingEntity attacker) {
        return attacker.m_269291_().m_269333_(attacker);
    }

    @Test
    void underzealotGainsOneCastingGoalThatSlashesEverySixtyTicks() {
        spell("irons_spellbooks:blood_slash", SchoolRegistry.FIRE);
        UnderzealotEntity zealot = mob("underzealot", UnderzealotEntity::new, server.overworld);
        zealot.m_6034_(0.5, 64, 5.5);
        server.overworld.m_7967_(zealot);
        server.overworld.removeEntity(zealot);
        server.overworld.m_7967_(zealot);
        List<Goal> casting = zealot.f_21345_.m_148105_().stream().map(w -> w.m_26015_())
                .filter(goal -> goal.getClass().getSimpleName().equals("CastAtTargetGoal")).toList();
        assertEquals(1, casting.size(), "joining again replaces the goal");
        Goal goal = casting.get(0);
        assertFalse(goal.m_8036_(), "no target");

        server.place(server.overworld, 0.5, 64, 0.5);
        zealot.m_6710_(server.player);
        assertTrue(goal.m_8036_());
        CAST.clear();
        for (int i = 0; i < 61; i++) {
            goal.m_8037_();
        }
        assertEquals(1, CAST.size());
        assertTrue(CAST.get(0).startsWith("irons_spellbooks:blood_slash@"));
        // Out of its 20-block reach it holds back.
        zealot.m_6034_(0.5, 64, 40.5);
        for (int i = 0; i < 61; i++) {
            goal.m_8037_();
        }
        assertEquals(1, CAST.size());
        zealot.m_146870_();
    }

    @Test
    void watcherBlindsOnArrivalAndCastsOnHitOnItsCooldowns() {
        spell("traveloptics:nocturnal_swarm", SchoolRegistry.ENDER);
        spell("traveloptics:eek", SchoolRegistry.ENDER);
        server.player.m_21221_().clear();
        Zombie loaded = mob("watcher", Zombie::new, server.overworld);
        StandInHost.post(new EntityJoinLevelEvent(loaded, server.overworld, true));
        assertFalse(server.player.m_21023_(MobEffects.f_19610_), "one loaded from disk is not fresh");
        Zombie watcher = mob("watcher", Zombie::new, server.overworld);
        server.overworld.m_7967_(watcher);
        assertEquals(1, server.player.m_21221_().get(MobEffects.f_19610_).m_19564_());

        CAST.clear();
        StandInHost.post(new LivingAttackEvent(server.player, hit(watcher), 2.0F));
        assertEquals(List.of("traveloptics:nocturnal_swarm@3"), CAST, "no target: no Eek");
        watcher.m_6710_(server.player);
        StandInHost.post(new LivingAttackEvent(server.player, hit(watcher), 2.0F));
        assertEquals(List.of("traveloptics:nocturnal_swarm@3", "traveloptics:eek@3"), CAST, "the swarm waits 400 ticks");
        List<ServerLevel.Sound> heard = server.player.heardSounds();
        assertEquals(new ResourceLocation("traveloptics", "eek"), heard.get(heard.size() - 1).sound().m_11660_(), "played to the player hit");
        assertTrue(watcher.getPersistentData().m_128454_("abyssal_ascent_cast_ready_eek") > server.overworld.m_46467_());
        StandInHost.post(new LivingAttackEvent(server.player, hit(watcher), 2.0F));
        assertEquals(2, CAST.size());
        watcher.m_146870_();
    }

    @Test
    void aDisorientedDiverCannotCastAndIsToldOnlyThat() {
        server.inOpenSea();
        server.disorient();
        try {
            List<Component> received = server.player.receivedMessages();
            int seen = received.size();
            // A fire spell in smothered air, but disorientation is checked first.
            assertTrue(StandInHost.post(new SpellPreCastEvent(server.player, "irons_spellbooks:fireball", 1, SchoolRegistry.FIRE, CastSource.SPELLBOOK)));
            List<String> told = received.subList(seen, received.size()).stream()
                    .map(line -> ((TranslatableContents) line.m_214077_()).m_237508_()).toList();
            assertEquals(List.of("message.abyssalascentcore.disorientated"), told);
        } finally {
            server.player.m_143403_(GameType.CREATIVE);
            server.place(server.overworld, 0.5, 64, 0.5);
        }
    }
}
