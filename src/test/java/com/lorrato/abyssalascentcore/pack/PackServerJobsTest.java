/*
 * Pack rules on the booted stand-in server that rest on vanilla's own content: hits by mobs and
 * players through vanilla's damage types (the boss truce, an attack across the seam between two
 * stacked levels), the diving gear's weight on Forge's gravity and swim speed
 * as the player's tick reports what they wear, the anvil refusing a mending book on Azazel's
 * armour, the warden's pack stats and the wither's boss scaling, a disoriented diver kept from
 * eating and, respawning at the world spawn, no longer disoriented and shown the intro again,
 * the oxygen tank's tooltip, and flint and steel refused in the smothering sea. With the
 * partners' own content from their stand-ins: the Anu boss kept out, the oxygen tank worn by a
 * right-click and breathed from, oxygen coral's fresh air, and the Bloody Crown's trail and wake.
 */
package com.lorrato.abyssalascentcore.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.depth.across.EntityAcross;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.pack.diving.DeepSeaBreathing;
import com.lorrato.abyssalascentcore.pack.diving.OxygenTank;
import com.lorrato.abyssalascentcore.util.ModInternalConfig;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingCorpseEntity;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PackServerJobsTest {

    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
    }

    /** A mob of the type registered under the id, spawned in the level. */
    private static Mob spawn(String id, ServerLevel level, double x, double y, double z) {
        Mob mob = (Mob) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(level);
        mob.m_7678_(x, y, z, 0.0F, 0.0F);
        level.m_7967_(mob);
        return mob;
    }

    /** The item registered under the id. */
    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    /** The player back in creative mode at the overworld's spawn, as each sea test leaves them. */
    private static void home() {
        host.player.m_143403_(GameType.CREATIVE);
        host.place(host.overworld, 0.5, 64.0, 0.5);
    }

    private static boolean hurt(Mob mob) {
        return mob.m_21223_() < mob.m_21233_();
    }

    @Test
    void theGuardianAndTheForsakenNeverHurtEachOther() {
        Mob guardian = spawn("eeeabsmobs:nameless_guardian", host.overworld, 600.5, 64, 600.5);
        Mob forsaken = spawn("alexscaves:forsaken", host.overworld, 601.5, 64, 600.5);
        Mob zombie = spawn("minecraft:zombie", host.overworld, 602.5, 64, 600.5);
        assertFalse(guardian.m_7327_(forsaken));
        assertFalse(forsaken.m_7327_(guardian));
        guardian.m_6710_(forsaken);
        assertFalse(guardian.m_5448_() == forsaken, "nor takes the other as its target");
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
        Mob below = spawn("minecraft:zombie", sea, 640.5, 318, 640.5);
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
    void aDiverWhoGetsDisorientedStopsEatingAndCannotStartAgain() {
        // A food as a pack would add it, always edible and slow to eat.
        Item food = new Item(new Item.Properties()) {
            @Override public boolean m_41472_() { return true; }
            @Override public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) { return new FoodProperties(4, 0.3F, true, List.of()); }
            @Override public int m_8105_(ItemStack stack) { return 400; }
        };
        ServerLevel sea = host.inOpenSea();
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(food));
        try {
            host.player.f_8941_.m_6261_(host.player, sea, host.player.m_21205_(), InteractionHand.MAIN_HAND);
            assertTrue(host.player.m_6117_(), "fresh from the surface the diver eats");
            host.disorient();
            assertFalse(host.player.m_6117_(), "stopped while eating");
            assertTrue(host.player.heardSounds().stream().anyMatch(heard -> heard.sound().m_11660_().equals(new ResourceLocation("alexscaves", "brainiac_attack"))),
                    "hypoxia set in with its sound");
            List<Component> received = host.player.receivedMessages();
            int seen = received.size();
            host.player.f_8941_.m_6261_(host.player, sea, host.player.m_21205_(), InteractionHand.MAIN_HAND);
            assertFalse(host.player.m_6117_(), "not started again");
            assertEquals("You are too disorientated to eat, cast spells or travel by waystone", received.get(seen).getString());
        } finally {
            host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            home();
        }
    }

    @Test
    void aRespawnAtTheWorldSpawnEndsADiversDisorientationAndReplaysTheIntro() {
        host.inOpenSea();
        host.disorient();
        try {
            TestServer.channel().clearDeliveries();
            host.server.m_6846_().m_11236_(host.player, false);
            assertEquals("Disorientated[disorientated=false]", TestServer.sent("Disorientated").get(0).message().toString());
            assertEquals(ModInternalConfig.playerSpawnDimension, host.player.m_9236_().m_46472_(), "taken to the intro's spawn");
        } finally {
            // Away again before the replayed intro starts: while it plays, its server tick casts to a mixin accessor.
            home();
        }
    }

    @Test
    void inTheSeaAirComesBackSlowlyAndWaterBreathingDoesNotHelpUnderWater() {
        ServerLevel sea = host.inOpenSea();
        try {
            for (int y = 19; y <= 23; y++) sea.m_46597_(new BlockPos(0, y, 0), Blocks.f_50016_.m_49966_());
            host.player.m_20301_(100);
            host.ticks(20);
            assertEquals(102, host.player.m_20146_(), "out of the water a point every 10 ticks");
            host.player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 100));
            for (int y = 19; y <= 23; y++) sea.m_46597_(new BlockPos(0, y, 0), Blocks.f_49990_.m_49966_());
            host.ticks(20);
            assertEquals(82, host.player.m_20146_(), "under water a point a tick, water breathing or not");
        } finally {
            host.player.m_21195_(MobEffects.f_19608_);
            home();
        }
    }

    @Test
    void anOxygenTanksTooltipTellsItsAir() {
        ItemStack tank = new ItemStack(OxygenTank.item());
        OxygenTank.setAir(tank, 120);
        assertEquals(List.of("Wear it with a full diving suit to breathe in the abyssal sea", "Air: 120 / 300"),
                tank.m_41651_(null, TooltipFlag.f_256752_).stream().skip(1).map(Component::getString).toList());
    }

    @Test
    void flintAndSteelStrikesNoFireInTheSeaAwayFromAConduit() {
        ServerLevel sea = host.server.m_129880_(TestServer.ABYSSAL_SEA);
        host.place(sea, 0.5, 41.0, 0.5);
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(new FlintAndSteelItem(new Item.Properties())));
        BlockPos ground = new BlockPos(0, 40, 0);
        // No stand-in method posts it: as the game posts it for the player's click on the block.
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(host.player, InteractionHand.MAIN_HAND,
                ground, new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        try {
            assertTrue(MinecraftForge.EVENT_BUS.post(click));
            assertEquals(InteractionResult.SUCCESS, click.getCancellationResult());
            assertEquals(SoundEvents.f_11914_, sea.sounds().get(sea.sounds().size() - 1).sound(), "the fire hisses out");
        } finally {
            host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            host.place(host.overworld, 0.5, 64.0, 0.5);
        }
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

    @Test
    void aWardenJoinsWithThePacksHealthAndDamage() {
        Mob warden = spawn("minecraft:warden", host.overworld, 660.5, 64, 600.5);
        assertEquals(1000.0F, warden.m_21233_());
        assertEquals(1000.0F, warden.m_21223_(), "at full health");
        assertEquals(30.0, warden.m_21133_(Attributes.f_22281_));
        assertTrue(warden.getPersistentData().m_128471_("abyssal_ascent_warden_modified"));
        host.overworld.removeEntity(warden);
    }

    @Test
    void withBossScalingTheWitherHitsTwiceAsHardTimesTheDifficulty() {
        TestServer.set("bosses.scaling", true);
        try {
            Mob wither = spawn("minecraft:wither", host.overworld, 680.5, 64, 600.5);
            Mob zombie = spawn("minecraft:zombie", host.overworld, 682.5, 64, 600.5);
            wither.m_7327_(zombie);
            // Its 2 attack damage doubled, at normal difficulty's 0.75.
            assertEquals(zombie.m_21233_() - 3.0F, zombie.m_21223_(), 1e-4);
            host.overworld.removeEntity(wither);
            host.overworld.removeEntity(zombie);
        } finally {
            TestServer.set("bosses.scaling", false);
        }
    }

    @Test
    void aWitherSpawnedInTheNetherStartsAtItsRaisedFullHealth() {
        ServerLevel nether = host.server.m_129880_(Level.f_46429_);
        Mob wither = spawn("minecraft:wither", nether, 680.5, 64, 600.5);
        // The nether's boss health factor of 1.5 raises the maximum, and a fresh boss starts there.
        assertEquals(1.5 * wither.m_21051_(Attributes.f_22276_).m_22115_(), wither.m_21233_(), 1e-3);
        assertEquals(wither.m_21233_(), wither.m_21223_());
        nether.removeEntity(wither);
    }

    @Test
    void theAnuBossNeverJoinsAServerLevel() {
        Mob anu = (Mob) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("fossil", "anu_boss")).m_20615_(host.overworld);
        anu.m_6034_(700.5, 64, 600.5);
        assertFalse(host.overworld.m_7967_(anu));
    }

    /** Alex's Caves' diving suit, put on or taken off. */
    private static void suit(boolean on) {
        Map.of(EquipmentSlot.HEAD, "helmet", EquipmentSlot.CHEST, "chestplate", EquipmentSlot.LEGS, "leggings", EquipmentSlot.FEET, "boots")
                .forEach((slot, piece) -> host.player.m_8061_(slot, on ? new ItemStack(item("alexscaves:diving_" + piece)) : ItemStack.f_41583_));
    }

    @Test
    void aRightClickedOxygenTankIsWornOnTheBackBreathedFromAndSwapped() {
        ServerLevel sea = host.inOpenSea();
        Item tank = item("aquamirae:oxygen_tank");
        IDynamicStackHandler back = CuriosApi.getCuriosInventory(host.player).resolve().orElseThrow()
                .getStacksHandler("back").orElseThrow().getStacks();
        suit(true);
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(tank));
        try {
            host.player.f_8941_.m_6261_(host.player, sea, host.player.m_21205_(), InteractionHand.MAIN_HAND);
            assertTrue(back.getStackInSlot(0).m_150930_(tank), "put on the back");
            assertTrue(host.player.m_21205_().m_41619_());

            // Under water the suited diver breathes from it, with Alex's Mobs' breathing sound, and keeps a clear head.
            host.disorient();
            assertFalse(DeepSeaBreathing.disorientated(host.player));
            assertTrue(OxygenTank.air(back.getStackInSlot(0)) < OxygenTank.MAX);
            assertTrue(sea.sounds().stream().anyMatch(sound -> sound.sound().m_11660_().equals(new ResourceLocation("alexsmobs", "underminer_idle"))));

            // A full tank right-clicked takes the worn one's place, which comes back to the hand.
            host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(tank));
            host.player.f_8941_.m_6261_(host.player, sea, host.player.m_21205_(), InteractionHand.MAIN_HAND);
            assertEquals(OxygenTank.MAX, OxygenTank.air(back.getStackInSlot(0)));
            assertTrue(OxygenTank.air(host.player.m_21205_()) < OxygenTank.MAX);
        } finally {
            back.setStackInSlot(0, ItemStack.f_41583_);
            host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            suit(false);
            home();
        }
    }

    @Test
    void oxygenCoralUnderWaterNearbyKeepsADiversHeadClear() {
        ServerLevel sea = host.inOpenSea();
        try {
            sea.m_46597_(new BlockPos(2, 19, 0), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("seadwellers", "oxygen_coral")).m_49966_());
            sea.m_46597_(new BlockPos(2, 20, 0), Blocks.f_49990_.m_49966_());
            host.disorient();
            assertFalse(DeepSeaBreathing.disorientated(host.player));
        } finally {
            sea.m_46597_(new BlockPos(2, 19, 0), Blocks.f_50016_.m_49966_());
            home();
        }
    }

    private static boolean played(ServerLevel level, String sound) {
        return level.sounds().stream().anyMatch(heard -> heard.sound().m_11660_().equals(new ResourceLocation(sound)));
    }

    @Test
    void theBloodyCrownLeadsToTheDeadKingAndWakesHisCorpse() {
        ItemStack crown = new ItemStack(AbyssalAscentItems.BLOODY_CROWN.get());
        host.player.m_8061_(EquipmentSlot.HEAD, crown);
        host.player.m_20260_(true);
        Entity corpse = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("irons_spellbooks", "dead_king_corpse")).m_20615_(host.overworld);
        try {
            // Sneaking with it on, no Dead King or Catacombs about: Travel Optics' extinction sound tells it failed.
            host.tick();
            assertTrue(played(host.overworld, "traveloptics:extinction_finish"));
            // With his corpse in view, once the crown's 60 ticks are up, a trail leads there with Simply Swords' blood sound.
            corpse.m_6034_(8.5, 64, 0.5);
            host.overworld.m_7967_(corpse);
            host.ticks(60);
            assertTrue(played(host.overworld, "simplyswords:dark_sword_attack_with_blood_02"));
            // The crown held to the corpse wakes it.
            host.player.m_20260_(false);
            host.player.m_21008_(InteractionHand.MAIN_HAND, crown.m_41777_());
            assertEquals(InteractionResult.SUCCESS, host.player.m_36157_(corpse, InteractionHand.MAIN_HAND));
            assertTrue(((DeadKingCorpseEntity) corpse).triggered());
        } finally {
            host.player.m_20260_(false);
            host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            host.overworld.removeEntity(corpse);
        }
    }
}
