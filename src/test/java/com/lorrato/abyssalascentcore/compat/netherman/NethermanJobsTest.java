/*
 * The Cult of Azazel hooks on the booted stand-in server: the Demonic Bell waking and then
 * stunning Azazel, his believers shielded while he sleeps, and the chestplate's one boost a flight.
 */
package com.lorrato.abyssalascentcore.compat.netherman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.benji.netherman.entity.AzazelEntity;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NethermanJobsTest {

    private static TestServer host;
    private static final DamageSource HIT = new DamageSource(Holder.m_205709_(new DamageType("generic", 0.0F)));

    @BeforeAll
    static void start() {
        host = TestServer.get();
        host.place(host.overworld, 0.5, 64.0, 0.5);
    }

    private static <T extends Entity> T spawn(String id, EntityType.EntityFactory<T> factory, double x) {
        T entity = TestServer.type("netherman:" + id, factory, MobCategory.MONSTER, 1.0F, 3.0F).m_20615_(host.overworld);
        entity.m_6034_(x, 64.0, 0.5);
        host.overworld.m_7967_(entity);
        return entity;
    }

    @Test
    void theBellWakesAzazelThenStunsHimAndShieldsNoLongerHold() {
        AzazelEntity azazel = spawn("azazel", AzazelEntity::new, 8.5);
        Zombie believer = spawn("believer", Zombie::new, 12.5);
        assertTrue(AzazelWake.blocks(azazel, HIT), "dormant, he takes no damage");
        LivingHurtEvent shielded = new LivingHurtEvent(believer, HIT, 8.0F);
        MinecraftForge.EVENT_BUS.post(shielded);
        assertEquals(2.0F, shielded.getAmount(), "a believer near a sleeping Azazel takes a quarter");

        Item bell = AbyssalAscentItems.DEMONIC_BELL.get();
        bell.m_7203_(host.overworld, host.player, InteractionHand.MAIN_HAND);
        assertTrue(azazel.m_20088_().m_135370_(AzazelEntity.IS_AGGRO));
        assertEquals(host.player, azazel.m_5448_());
        assertFalse(AzazelWake.blocks(azazel, HIT));
        LivingHurtEvent open = new LivingHurtEvent(believer, HIT, 8.0F);
        MinecraftForge.EVENT_BUS.post(open);
        assertEquals(8.0F, open.getAmount());

        // Rung again while he is awake and idle: stunned for 100 ticks; a third ring waits out the cooldown.
        bell.m_7203_(host.overworld, host.player, InteractionHand.MAIN_HAND);
        assertEquals(2, azazel.m_20088_().m_135370_(AzazelEntity.ATTACK_STATE));
        assertEquals(100, azazel.getAttackTimer());
        assertTrue(AzazelStun.stunned(azazel));
        AzazelStun.openForHit(azazel);
        assertEquals(1, azazel.m_20088_().m_135370_(AzazelEntity.ATTACK_STATE), "opened to a hit");
        AzazelStun.closeAfterHit(azazel);
        assertEquals(2, azazel.m_20088_().m_135370_(AzazelEntity.ATTACK_STATE));
        int seen = host.player.receivedMessages().size();
        bell.m_7203_(host.overworld, host.player, InteractionHand.MAIN_HAND);
        assertEquals("The bell can stun again in 45 s", host.player.receivedMessages().get(seen).getString());
        assertEquals(900, AzazelStun.ring(azazel), "the cooldown runs from the stun");
        host.overworld.removeEntity(azazel);
        host.overworld.removeEntity(believer);
    }

    @Test
    @SuppressWarnings("unchecked")
    void theChestplateBoostsOncePerFlightWithAnEmptyHand() {
        ResourceLocation id = new ResourceLocation("netherman", "azazel_chestplate");
        Item chestplate = new Item(new Item.Properties());
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(id, chestplate);
        host.player.m_8061_(EquipmentSlot.CHEST, new ItemStack(chestplate));
        host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertTrue(PreacherBoost.allow(host.player, InteractionHand.MAIN_HAND), "not gliding: not limited");
        host.player.setFallFlying(true);
        assertTrue(PreacherBoost.allow(host.player, InteractionHand.MAIN_HAND));
        assertFalse(PreacherBoost.allow(host.player, InteractionHand.MAIN_HAND), "spent for this flight");
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(chestplate));
        assertTrue(PreacherBoost.allow(host.player, InteractionHand.MAIN_HAND), "a full hand is not the boost");
        host.player.setFallFlying(false);
        host.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
    }
}
