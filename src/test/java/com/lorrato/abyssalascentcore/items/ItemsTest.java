/*
 * Boots the mods on the stand-in host and checks the items part as a player meets it: the blocks,
 * items and creative tab AbyssalAscentItems registers (pickaxes gathered by tier), the
 * flashlight's toggle, the uranium battery's charge, bar and anvil recharge, the Dinopedia's
 * record of a creature it is used on and book, Fossils' own Dinopedia refused, the sonorous mauler's sound and wear,
 * the Heart of the Sea placed on a top face and on a side and its tooltip, and the lore items' tooltip.
 */
package com.lorrato.abyssalascentcore.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.teamfossilsarcheology.fossil.item.ModItems;
import com.lorrato.abyssalascentcore.items.battery.UraniumBatteryItem;
import com.lorrato.abyssalascentcore.items.dinopedia.Dinopedia;
import com.lorrato.abyssalascentcore.items.heart.HeartOfTheSeaPlacing;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ItemsTest {

    @BeforeAll
    static void boot() {
        // Registers the mods once for the whole class; every test reads the filled registries.
        Worldgen.boot();
    }

    /**
     * Looks up an item under the abyssal_ascent namespace by its path.
     */
    private static ItemStack stack(String path) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("abyssal_ascent", path)));
    }

    @Test
    void blocksItemsAndTheTabAreRegistered() throws Exception {
        // Each listed block must have both a block and an item under the same id.
        for (String block : AbyssalAscentItems.blockNames()) {
            ResourceLocation id = new ResourceLocation("abyssal_ascent", block);
            assertTrue(ForgeRegistries.BLOCKS.containsKey(id) && ForgeRegistries.ITEMS.containsKey(id), block);
        }
        assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("abyssal_ascent", "heart_of_the_sea_wall_block")));
        // The standing heart block has no item of its own; test
        // aHeartOfTheSeaStandsOnATopFaceAndHangsOnASide places it from the stack given in its
        // setup.
        assertFalse(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("abyssal_ascent", "heart_of_the_sea_block")));
        // The counts pin both name lists, so adding or removing a block or an item means changing
        // these numbers.
        assertEquals(17, AbyssalAscentItems.blockNames().size());
        assertEquals(25, AbyssalAscentItems.itemNames().size());

        // The tab's display generator hands its output to listInOrder.
        List<String> tab = new ArrayList<>();
        CreativeModeTab.Output output = (listed, visibility) -> tab.add(ForgeRegistries.ITEMS.getKey(listed.m_41720_()).m_135815_());
        // listInOrder is private and reached by reflection, so renaming it or changing its
        // parameter type makes getDeclaredMethod throw; invoke with null works only while it stays
        // static.
        Method listInOrder = AbyssalAscentItems.class.getDeclaredMethod("listInOrder", CreativeModeTab.Output.class);
        listInOrder.setAccessible(true);
        listInOrder.invoke(null, output);
        // The output collects 53 ids, with the flashlight first at index 0 and
        // limestone_uranium_ore last at index 52.
        assertEquals(53, tab.size());
        assertEquals("flashlight", tab.get(0));
        int ink = tab.indexOf("ink_in_a_bottle");
        // subList(ink + 1, ink + 8) takes the seven entries right after ink_in_a_bottle, which
        // must come in exactly this order.
        assertEquals(List.of("arcane_steel_pickaxe", "ignitium_pickaxe", "sacrificial_pickaxe", "tectonic_emp_pickaxe",
                "abyssal_claws", "sonorous_mauler", "tectonic_abyssal_pickaxe"), tab.subList(ink + 1, ink + 8));
        assertEquals("limestone_uranium_ore", tab.get(52));
    }

    @Test
    void theFlashlightTogglesItsLight() throws Exception {
        ServerPlayer player = Worldgen.player("Diver");
        ItemStack light = stack("flashlight");
        player.m_21008_(InteractionHand.MAIN_HAND, light);
        // Each use toggles the light, and shiningHand reports the hand that holds it.
        assertFalse(UnderwaterFlashlightItem.shining(player), "a fresh flashlight is off");
        light.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        assertTrue(UnderwaterFlashlightItem.shining(player));
        assertEquals(InteractionHand.MAIN_HAND, UnderwaterFlashlightItem.shiningHand(player));
        light.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        assertFalse(UnderwaterFlashlightItem.shining(player));
    }

    @Test
    void theBatteryChargesShowsItsBarAndRechargesOnTheAnvil() throws Exception {
        ItemStack battery = stack("uranium_battery");
        assertEquals(UraniumBatteryItem.CAPACITY, UraniumBatteryItem.charge(battery), "no tag reads as full");
        // A full battery hides its bar; once its charge is set to 100_000 the bar shows and its
        // width reads 8.
        assertFalse(battery.m_41720_().m_142522_(battery));
        UraniumBatteryItem.setCharge(battery, 100_000);
        assertTrue(battery.m_41720_().m_142522_(battery));
        assertEquals(8, battery.m_41720_().m_142158_(battery));
        List<Component> tooltip = new ArrayList<>();
        // The tooltip is built with a null level, and its first line must be the translatable
        // charge key.
        battery.m_41720_().m_7373_(battery, null, tooltip, TooltipFlag.f_256752_);
        TranslatableContents charge = (TranslatableContents) tooltip.get(0).m_214077_();
        assertEquals("tooltip.abyssal_ascent.uranium_battery.charge", charge.m_237508_());

        // Slot 0 holds the partly charged battery and slot 1 a uranium rod; m_6640_ works out the
        // result in slot 2, whose charge must not pass CAPACITY.
        AnvilMenu anvil = new AnvilMenu(1, Worldgen.player("Diver").m_150109_());
        anvil.m_38853_(0).m_5852_(battery);
        anvil.m_38853_(1).m_5852_(new ItemStack(ACItemRegistry.URANIUM_ROD.get()));
        anvil.m_6640_();
        assertEquals(UraniumBatteryItem.CAPACITY, UraniumBatteryItem.charge(anvil.m_38853_(2).m_7993_()), "clamped at capacity");

        // A fresh battery with no tag reads as full, so slot 2 must stay empty.
        anvil.m_38853_(0).m_5852_(stack("uranium_battery"));
        anvil.m_6640_();
        assertTrue(anvil.m_38853_(2).m_7993_().m_41619_(), "a full battery is not recharged");
    }

    @Test
    void theDinopediaRecordsACreatureOnceAndOpensAsABook() throws Exception {
        ServerPlayer player = Worldgen.player("Diver");
        ResourceLocation creature = new ResourceLocation("alexscaves", "subterranodon");
        ItemStack book = stack("dinopedia");
        player.m_21008_(InteractionHand.MAIN_HAND, book);
        // Using the book on a new subterranodon records alexscaves:subterranodon in the player's
        // Dinopedia.
        assertEquals(InteractionResult.SUCCESS,
                player.m_36157_(ACEntityRegistry.SUBTERRANODON.get().m_20615_(player.m_9236_()), InteractionHand.MAIN_HAND));
        assertTrue(Dinopedia.of(player).contains(creature));
        // discover gives false for a creature already recorded.
        assertFalse(Dinopedia.discover(player, creature), "only the first time counts");

        // Used in the air, with no creature, the book gives CONSUME.
        assertEquals(InteractionResult.CONSUME,
                book.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND).m_19089_(),
                "with no creature in front the book opens");
    }

    @Test
    void fossilsOwnDinopediaCannotBeUsed() throws Exception {
        ServerPlayer player = Worldgen.player("Diver");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DINOPEDIA.get()));
        // Fossils' own Dinopedia, used through the player's f_8941_, gives FAIL.
        assertEquals(InteractionResult.FAIL, player.f_8941_.m_6261_(player, player.m_9236_(), player.m_21205_(), InteractionHand.MAIN_HAND));
    }

    @Test
    void theSonorousMaulerSoundsAtEachBlockItBreaksAndWears() throws Exception {
        ServerPlayer player = Worldgen.player("Miner");
        ItemStack mauler = stack("sonorous_mauler");
        // Breaking a block at (3, 40, 3) must record one sound on the level and take one point of
        // damage from the mauler.
        mauler.m_41720_().m_6813_(mauler, player.m_9236_(), Blocks.f_50069_.m_49966_(), new BlockPos(3, 40, 3), player);
        ServerLevel.Sound sound = player.m_284548_().sounds().get(0);
        assertEquals(SoundEvents.f_215771_, sound.sound());
        // The sound sits half a block in from the corner on each axis: (3.5, 40.5, 3.5).
        assertEquals(new Vec3(3.5, 40.5, 3.5), new Vec3(sound.x(), sound.y(), sound.z()), "at the block's middle");
        assertEquals(0.05F, sound.volume());
        assertEquals(1.2F, sound.pitch());
        assertEquals(1, mauler.m_41773_(), "worn as any pickaxe");
    }

    @Test
    void aHeartOfTheSeaStandsOnATopFaceAndHangsOnASide() throws Exception {
        ServerPlayer player = Worldgen.player("Diver");
        Level level = player.m_9236_();
        BlockPos ground = new BlockPos(0, 40, 0);
        // Stone at ground gives both placements below a face to stand on.
        level.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
        // Two in the stack, one for each placement below.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42716_, 2));
        // A hit on the top face of ground places the standing heart block in the position above
        // it.
        HeartOfTheSeaPlacing.place(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 41.0, 0.5), Direction.UP, ground, false)));
        assertEquals(AbyssalAscentItems.HEART_OF_THE_SEA_BLOCK.get(), level.m_8055_(ground.m_7494_()).m_60734_());
        // A hit on the north face, at z 0.0 on ground's edge, places the wall block at
        // ground.m_122012_().
        HeartOfTheSeaPlacing.place(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 40.5, 0.0), Direction.NORTH, ground, false)));
        assertEquals(AbyssalAscentItems.HEART_OF_THE_SEA_WALL_BLOCK.get(), level.m_8055_(ground.m_122012_()).m_60734_());
    }

    @Test
    void theHeartOfTheSeasTooltipSaysItCanBePlaced() {
        List<Component> tooltip = new ItemStack(Items.f_42716_).m_41651_(null, TooltipFlag.f_256752_);
        assertEquals("tooltip.abyssal_ascent.placeable", ((TranslatableContents) tooltip.get(1).m_214077_()).m_237508_(), "under the name");
    }

    @Test
    void loreItemsTellTheirStoryInTheTooltip() {
        // The lore item's first tooltip line must be the translatable key named after the item.
        ItemStack lexpandion = stack("lexpandion");
        List<Component> tooltip = new ArrayList<>();
        lexpandion.m_41720_().m_7373_(lexpandion, null, tooltip, TooltipFlag.f_256752_);
        assertEquals("tooltip.abyssal_ascent.lexpandion", ((TranslatableContents) tooltip.get(0).m_214077_()).m_237508_());
    }
}
