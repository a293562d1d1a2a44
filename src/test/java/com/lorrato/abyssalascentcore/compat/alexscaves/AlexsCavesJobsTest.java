/*
 * The Alex's Caves hooks on the booted stand-in server: moving blocks counted as they join and
 * leave, the Vesper Whistle used by the player, the creature moods driven by the events Forge
 * posts, a tremorzilla's fight signalled to the player it hunts, and the biome tags that make a
 * pack biome count as an Alex's Caves one.
 */
package com.lorrato.abyssalascentcore.compat.alexscaves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.MovingMetalBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DinosaurEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.biomes.AlexsCavesLook;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.items.dinopedia.CavesCondition;
import com.lorrato.abyssalascentcore.registry.AbyssalSounds;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the Alex's Caves hooks against one server booted once, with the player placed at 0.5, 64,
 * 0.5 before any test. Each test spawns what it needs through spawn, then acts by direct calls,
 * posted Forge events or host ticks, and checks counts, targets, moods, sounds or sent packets.
 * Tests share the host, its player and the overworld, so the tests that spawn creatures take them
 * out again at the end to keep later tests from seeing them.
 */
class AlexsCavesJobsTest {

    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
        // Spawn positions below are chosen relative to this spot; for example, the underzealot at
        // -8, 5 stands about 9.4 blocks from the player.
        host.place(host.overworld, 0.5, 64.0, 0.5);
    }

    /**
     * Builds an entity of the type in the overworld, sets it at height 64 on the given x and z,
     * and adds it to the level. Adding it is what fires join-time hooks such as the moving block
     * count. The entity is returned so a test can target or remove it later.
     */
    static <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.m_20615_(host.overworld);
        entity.m_6034_(x, 64.0, z);
        host.overworld.m_7967_(entity);
        return entity;
    }

    @Test
    void movingBlocksAreCountedPerLevelAsTheyJoinAndLeave() {
        // This check only holds if no earlier test left a moving block in the overworld.
        assertTrue(MovingBlockCount.none(host.overworld));
        MovingMetalBlockEntity block = spawn(ACEntityRegistry.MOVING_METAL_BLOCK.get(), 3, 3);
        assertFalse(MovingBlockCount.none(host.overworld));
        // The abyssal sea level sees none, which shows the count is kept per level and not shared.
        assertTrue(MovingBlockCount.none(host.server.m_129880_(TestServer.ABYSSAL_SEA)), "counted per level");
        // The same class under another mod's id is not one of Alex's Caves' moving blocks.
        MovingMetalBlockEntity other = spawn(TestServer.type("othermod:moving_block", MovingMetalBlockEntity::new, MobCategory.MISC, 0.8F, 1.0F), 4, 4);
        // Removing the Alex's Caves block brings the count back to none while the other-id block
        // still stands, so that block was never counted.
        block.m_146870_();
        assertTrue(MovingBlockCount.none(host.overworld));
        other.m_146870_();
        // Removing the uncounted block must leave the count at none rather than moving it further.
        assertTrue(MovingBlockCount.none(host.overworld));
    }

    @Test
    void vesperWhistleLuresVespersAndTurnsUnderzealotsAway() {
        VesperEntity first = spawn(ACEntityRegistry.VESPER.get(), 10, 10);
        VesperEntity second = spawn(ACEntityRegistry.VESPER.get(), 20, 0);
        UnderzealotEntity zealot = spawn(ACEntityRegistry.UNDERZEALOT.get(), -8, 5);
        zealot.m_6710_(host.player);

        Item whistle = AbyssalAscentItems.VESPER_WHISTLE.get();
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(whistle));
        // Notes how many sounds have played so far, so the whistle's sound is read at exactly the
        // next index.
        int heard = host.overworld.sounds().size();
        whistle.m_7203_(host.overworld, host.player, InteractionHand.MAIN_HAND);
        assertEquals(AbyssalSounds.VESPER_WHISTLE.get(), host.overworld.sounds().get(heard).sound(), "heard around the player");
        assertEquals(host.player, first.m_5448_());
        assertEquals(host.player, second.m_5448_());
        assertNull(zealot.m_5448_(), "the underzealot let go of the player");
        // One use puts the whistle on cooldown for the player.
        assertTrue(host.player.m_36335_().m_41519_(whistle));
        zealot.m_6710_(host.player);
        // The zealot is asked to target the player again and turns it down.
        assertNull(zealot.m_5448_(), "a lured underzealot may not pick the player again");
        first.m_6710_(zealot);
        // A lured vesper turns down a non-player target and keeps the player.
        assertEquals(host.player, first.m_5448_(), "a lured vesper keeps to players");

        // Sacrificing one lured Vesper sends the other fleeing: it drops the player and may not take them back.
        MinecraftForge.EVENT_BUS.post(new LivingConversionEvent.Post(first, zealot));
        // The conversion posted with the first vesper as the one converted makes the other lured
        // vesper drop its target.
        assertNull(second.m_5448_());
        assertTrue(VesperLure.fleeing(second));
        second.m_6710_(host.player);
        assertNull(second.m_5448_());
        // The converted vesper itself is not marked as fleeing.
        assertFalse(VesperLure.fleeing(first));
        // Removed here so later tests on the shared overworld do not meet them.
        for (Entity each : List.of(first, second, zealot)) host.overworld.removeEntity(each);
    }

    @Test
    void creatureMoodsFollowHurtsKillsAndFeeding() {
        DinosaurEntity tremor = spawn(ACEntityRegistry.TREMORSAURUS.get(), 6, -6);
        // The goal set is copied so the count reads a fixed snapshot; two goals are expected at
        // priority 4.
        List<WrappedGoal> goals = List.copyOf(tremor.f_21346_.m_148105_());
        assertEquals(2, goals.stream().filter(g -> g.m_26012_() == 4).count(), "a hunting goal and an angry goal");

        int mood = CavesCondition.mood(tremor);
        tremor.m_6469_(host.player.m_269291_().m_269075_(host.player), 2.0F);
        // A 2-point hit from the player lowers mood by 18, floored at 0. For example, a mood of 10
        // falls to 0, not to -8.
        assertEquals(Math.max(0, mood - 18), CavesCondition.mood(tremor));

        // Angry and starving: the refresh on the mob's 40-tick turn sets the angry and hungry speed modifiers.
        CavesCondition.adjust(tremor, -100, -100);
        while ((tremor.f_19797_ + tremor.m_19879_()) % 40 != 0) host.tick();
        // The loop above stops on the tick before the mob's 40-tick turn, and this extra tick runs
        // the refresh. After it, the two speed modifiers, found by their fixed UUIDs, must sum to
        // 0.25.
        host.tick();
        assertEquals(0.25, tremor.m_21051_(Attributes.f_22279_).m_22111_(
                java.util.UUID.fromString("5d7a0c3e-91b4-4f0a-a1d2-3c6e8b7f4a01")).m_22218_()
                + tremor.m_21051_(Attributes.f_22279_).m_22111_(
                java.util.UUID.fromString("5d7a0c3e-91b4-4f0a-a1d2-3c6e8b7f4a02")).m_22218_(), 1e-9);

        // Its listed food lifts mood 15 and hunger 30; anything else changes nothing.
        Item chop = ACItemRegistry.DINOSAUR_CHOP.get();
        int before = CavesCondition.mood(tremor);
        // A tree star is not on the tremorsaurus's food list, so mood must stay at the value just
        // read.
        interact(new ItemStack(ACItemRegistry.TREE_STAR.get()), tremor);
        assertEquals(before, CavesCondition.mood(tremor));
        interact(new ItemStack(chop), tremor);
        // Feeding a listed food adds exactly 15 to the mood read before the tree star.
        assertEquals(before + 15, CavesCondition.mood(tremor));
        assertEquals(40, CavesCondition.hunger(tremor));
        host.overworld.removeEntity(tremor);
    }

    @Test
    void aTremorzillaAfterThePlayerStartsTheFightAndItsEndFollowsTheQuiet() throws ReflectiveOperationException {
        DinosaurEntity tremorzilla = spawn(ACEntityRegistry.TREMORZILLA.get(), 20, 20);
        tremorzilla.m_6710_(host.player);
        // The fight packet log is shared across tests, so only packets past this count belong to
        // this test.
        int seen = TestServer.sent("TremorzillaFight").size();
        host.ticks(10);
        List<SimpleChannel.Delivery> sent = TestServer.sent("TremorzillaFight");
        // Within ten ticks of taking the player as its target, exactly one packet is sent, and it
        // carries fighting as true.
        assertEquals(seen + 1, sent.size());
        assertEquals(true, TestServer.component(sent.get(seen).message(), "fighting"));
        tremorzilla.m_6710_(null);
        // With the target cleared, 50 ticks pass so the quiet checks can run out. The test expects
        // exactly one more packet, carrying false.
        host.ticks(50);
        sent = TestServer.sent("TremorzillaFight");
        assertEquals(seen + 2, sent.size(), "five quiet checks end it");
        assertEquals(false, TestServer.component(sent.get(seen + 1).message(), "fighting"));
        host.overworld.removeEntity(tremorzilla);
    }

    /**
     * Puts the item in the player's main hand, then has the player interact with the target using
     * it, which is how the feeding steps above are driven.
     */
    private static void interact(ItemStack held, Entity target) {
        host.player.m_21008_(InteractionHand.MAIN_HAND, held);
        host.player.m_36157_(target, InteractionHand.MAIN_HAND);
    }

    @Test
    void aBiomeTaggedToLookLikeAnAlexsCavesBiomeCountsAsIt() {
        // A standalone biome holder with no owner, bound below to nothing but the one look tag, so
        // looksLike can only be deciding on that tag.
        Holder.Reference<Biome> biome = Holder.Reference.m_255112_(null,
                ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("abyssal_ascent", "glowing_fields")));
        biome.m_205769_(List.of(TagKey.m_203882_(Registries.f_256952_,
                new ResourceLocation("abyssal_ascent", "alexscaves_look/abyssal_chasm"))));
        assertTrue(AlexsCavesLook.looksLike(biome, key("alexscaves", "abyssal_chasm")));
        assertFalse(AlexsCavesLook.looksLike(biome, key("alexscaves", "primordial_caves")));
        // The key's path matches the tag, but it is not in the alexscaves namespace, so it does
        // not count.
        assertFalse(AlexsCavesLook.looksLike(biome, key("othermod", "abyssal_chasm")), "only Alex's Caves keys");
    }

    /**
     * Builds a biome registry key from a namespace and a path.
     */
    private static ResourceKey<Biome> key(String namespace, String path) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(namespace, path));
    }
}
