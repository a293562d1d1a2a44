/*
 * Pack rules on the booted stand-in server that rest on vanilla's own content: hits by mobs and
 * players through vanilla's damage types (the boss truce, an attack across the seam between two
 * stacked levels), the diving gear's weight on Forge's gravity and swim speed
 * as the player's tick reports what they wear, and the anvil refusing a mending book on Azazel's
 * armour.
 */
package com.lorrato.abyssalascentcore.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.depth.across.EntityAcross;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PackServerJobsTest {

    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
    }

    /** A zombie-like mob of the type registered under the id, spawned in the level. */
    private static Zombie spawn(String id, ServerLevel level, double x, double y, double z) {
        Zombie mob = TestServer.type(id, Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F).m_20615_(level);
        mob.m_7678_(x, y, z, 0.0F, 0.0F);
        level.m_7967_(mob);
        return mob;
    }

    /** The item registered under the id. */
    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    private static boolean hurt(Zombie mob) {
        return mob.m_21223_() < mob.m_21233_();
    }

    @Test
    void theGuardianAndTheForsakenNeverHurtEachOther() {
        Zombie guardian = spawn("eeeabsmobs:nameless_guardian", host.overworld, 600.5, 64, 600.5);
        Zombie forsaken = spawn("alexscaves:forsaken", host.overworld, 601.5, 64, 600.5);
        Zombie zombie = spawn("minecraft:zombie", host.overworld, 602.5, 64, 600.5);
        assertFalse(guardian.m_7327_(forsaken));
        assertFalse(forsaken.m_7327_(guardian));
        assertFalse(hurt(forsaken) || hurt(guardian));
        assertTrue(zombie.m_7327_(forsaken), "anyone else's hit lands");
        assertTrue(hurt(forsaken));
        host.overworld.removeEntity(guardian);
        host.overworld.removeEntity(forsaken);
        host.overworld.removeEntity(zombie);
    }

    @Test
    void aPlayerHitsAMobSeenAcrossTheSeamBelow() {
        ServerLevel sea = host.server.m_129880_(TestServer.ABYSSAL_SEA);
        TestServer.stack(host.overworld.m_46472_(), sea.m_46472_());
        // The sea's top at y 320 meets the overworld's bottom at y -64: y 318 down there is seen
        // at -66, under the player's feet at -63.
        Zombie below = spawn("minecraft:zombie", sea, 640.5, 318, 640.5);
        host.place(host.overworld, 640.5, -63, 640.5);
        EntityAcross.act(host.player, sea.m_46472_().m_135782_(), below.m_19879_(), 0);
        assertTrue(hurt(below));
        sea.removeEntity(below);
        TestServer.stack();
        host.place(host.overworld, 0.5, 64, 0.5);
    }

    @Test
    void divingGearWeighsTheDiverDownPieceByPiece() {
        host.player.m_8061_(EquipmentSlot.HEAD, new ItemStack(item("alexscaves:diving_helmet")));
        host.player.m_8061_(EquipmentSlot.FEET, new ItemStack(item("alexscaves:diving_boots")));
        host.tick();
        // Two pieces: gravity 0.08 and swim speed 1.0 each changed by two steps of their share.
        assertEquals(0.08 * 1.12, host.player.m_21051_(ForgeMod.ENTITY_GRAVITY.get()).m_22135_(), 1e-9);
        assertEquals(0.94, host.player.m_21051_(ForgeMod.SWIM_SPEED.get()).m_22135_(), 1e-9);
        host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        host.player.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        host.tick();
        assertEquals(0.08, host.player.m_21051_(ForgeMod.ENTITY_GRAVITY.get()).m_22135_(), 1e-9);
    }

    @Test
    void theAnvilPutsMendingOnASwordButNotOnAzazelsArmour() {
        ItemStack book = new ItemStack(item("minecraft:enchanted_book"));
        CompoundTag mending = new CompoundTag();
        mending.m_128359_("id", "minecraft:mending");
        mending.m_128405_("lvl", 1);
        ListTag stored = new ListTag();
        stored.add(mending);
        book.m_41784_().m_128365_("StoredEnchantments", stored);

        AnvilMenu anvil = new AnvilMenu(1, host.player.m_150109_());
        anvil.m_38853_(0).m_5852_(new ItemStack(Items.f_42383_));
        anvil.m_38853_(1).m_5852_(book);
        anvil.m_6640_();
        assertTrue(EnchantmentHelper.m_44831_(anvil.m_38853_(2).m_7993_()).containsKey(Enchantments.f_44962_));

        anvil.m_38853_(0).m_5852_(new ItemStack(item("netherman:azazel_chestplate")));
        anvil.m_6640_();
        assertTrue(anvil.m_38853_(2).m_7993_().m_41619_(), "no mending on Azazel's armour");
    }
}
