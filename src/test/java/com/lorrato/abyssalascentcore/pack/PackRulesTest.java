/*
 * Checks pack rules through the mod's own classes on the booted stand-in host: the reforge station
 * at an anvil (pairing, a paid reroll that wears the hammer, the refusal without experience, the
 * common tier and the automatic run that stops on a wanted tier), pooled hammer stacks, the armor
 * formula past the vanilla cap, and the armor tiers read from the jar's armor_tiers.json.
 */
package com.lorrato.abyssalascentcore.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.pack.armor.ArmorMath;
import com.lorrato.abyssalascentcore.pack.armor.ArmorTiers;
import com.lorrato.abyssalascentcore.pack.reforge.CommonReforge;
import com.lorrato.abyssalascentcore.pack.reforge.HammerStacks;
import com.lorrato.abyssalascentcore.pack.reforge.ReforgeAuto;
import com.lorrato.abyssalascentcore.pack.reforge.ReforgeStation;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;
import com.stereowalker.tiered.Reforged;
import com.stereowalker.tiered.api.PotentialAttribute;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PackRulesTest {

    private static final ResourceLocation PICKAXE = new ResourceLocation("abyssal_ascent", "arcane_steel_pickaxe");
    private static final ResourceLocation COMMON = new ResourceLocation("tiered", "pickaxe/common");
    private static final ResourceLocation SWIFT = new ResourceLocation("tiered", "pickaxe/swift");

    @BeforeAll
    static void boot() {
        Worldgen.boot();
        // Two tiers Reforged would load from its data for the pickaxe.
        Reforged.TIER_DATA.getTiers().put(COMMON, new PotentialAttribute(null, Style.f_131099_, 3, List.of(), List.of(PICKAXE)));
        Reforged.TIER_DATA.getTiers().put(SWIFT, new PotentialAttribute(null, Style.f_131099_, 1, List.of(), List.of(PICKAXE)));
    }

    private static ItemStack stack(String path) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("abyssal_ascent", path)));
    }

    /** A player online on a fresh server, at an anvil holding the pickaxe and a hammer. */
    private static ServerPlayer smith() throws Exception {
        ServerPlayer player = Worldgen.player("Smith");
        player.f_8924_.m_6846_().m_11261_(new Connection(), player);
        AnvilMenu anvil = new AnvilMenu(1, player.m_150109_());
        anvil.m_38853_(0).m_5852_(stack("arcane_steel_pickaxe"));
        anvil.m_38853_(1).m_5852_(stack("reforge_hammer"));
        player.f_36096_ = anvil;
        return player;
    }

    @Test
    void theAnvilRerollsAPaidTierAndWearsTheHammer() throws Exception {
        ServerPlayer player = smith();
        ItemStack pickaxe = player.f_36096_.m_38853_(0).m_7993_();
        ItemStack hammer = player.f_36096_.m_38853_(1).m_7993_();

        ReforgeStation.Pairing pairing = ReforgeStation.pairing(pickaxe, hammer);
        assertEquals(0, pairing.itemSlot());
        assertNull(pairing.tier(), "not reforged yet");
        assertEquals(1, ReforgeStation.pairing(hammer, pickaxe).itemSlot());
        assertNull(ReforgeStation.pairing(pickaxe, pickaxe.m_41777_()), "no hammer, no pairing");
        assertEquals(List.of(COMMON, SWIFT), ReforgeStation.options(pickaxe.m_41720_()));

        assertFalse(ReforgeStation.canAfford(player));
        assertNull(ReforgeStation.reforge(player), "no experience, no reroll");
        assertEquals(0, hammer.m_41773_());

        player.f_36079_ = ReforgeStation.cost() + 5;
        ResourceLocation rolled = ReforgeStation.reforge(player);
        assertTrue(Set.of(COMMON, SWIFT).contains(rolled));
        assertEquals(rolled.toString(), pickaxe.m_41737_("Reforged").m_128461_("Tier"));
        assertEquals(rolled, ReforgeStation.pairing(pickaxe, hammer).tier());
        assertEquals(5, player.f_36079_);
        assertEquals(1, hammer.m_41773_());

        ItemStack fresh = stack("arcane_steel_pickaxe");
        CommonReforge.apply(fresh);
        assertEquals(COMMON.toString(), fresh.m_41737_("Reforged").m_128461_("Tier"));
    }

    @Test
    void autoReforgeRollsUntilAWantedTierLands() throws Exception {
        ServerPlayer player = smith();
        player.f_36079_ = 1_000_000;
        MinecraftServer server = player.f_8924_;
        // As the ReforgeUntil packet decodes the wanted tiers.
        ReforgeAuto.start(player, new LinkedHashSet<>(List.of(SWIFT)));
        assertTrue(ReforgeAuto.running(player));
        for (int tick = 0; tick < 2000 && ReforgeAuto.running(player); tick++) {
            server.m_5705_(() -> true);
            // The server tick's END as the start's registration hands it to ReforgeAuto.
            ReforgeAuto.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
        }
        assertFalse(ReforgeAuto.running(player));
        assertEquals(SWIFT.toString(), player.f_36096_.m_38853_(0).m_7993_().m_41737_("Reforged").m_128461_("Tier"));
        assertTrue(ReforgeAuto.recentlyHit(player));
    }

    @Test
    void hammersPoolTheirDurabilityUpToFive() {
        ItemStack inSlot = stack("reforge_hammer");
        inSlot.m_41764_(3);
        inSlot.m_41721_(50);
        ItemStack carried = stack("reforge_hammer");
        carried.m_41721_(100);
        ItemStack[] cursor = { carried };
        SlotAccess access = new SlotAccess() {
            @Override public ItemStack m_142196_() { return cursor[0]; }
            @Override public boolean m_142104_(ItemStack stack) { cursor[0] = stack; return true; }
        };
        assertTrue(HammerStacks.merge(inSlot, carried, ClickAction.PRIMARY, access));
        assertEquals(4, inSlot.m_41613_());
        assertEquals(150, inSlot.m_41773_());
        assertTrue(cursor[0].m_41619_());
        assertFalse(HammerStacks.merge(inSlot, stack("reforge_hammer"), ClickAction.SECONDARY, access));
    }

    @Test
    void armorKeepsCountingPastTheVanillaCap() {
        assertEquals(4.0F, ArmorMath.damageAfterAbsorb(10, 20, 0), 1e-4);
        assertEquals(0.985F, ArmorMath.damageAfterAbsorb(10, 60, 0), 1e-3);
        // A heavy hit still meets a fifth of the armor: 100 damage on 20 armor gives 4 effective.
        assertEquals(84.0F, ArmorMath.damageAfterAbsorb(100, 20, 0), 1e-3);
    }

    @Test
    void armorTiersComeFromTheJar() {
        assertEquals(List.of("minecraft:overworld", "minecraft:the_nether"), ArmorTiers.dimensions());
        assertEquals(1.5, ArmorTiers.bossHealth(new ResourceLocation("minecraft", "the_nether")), 1e-9);
        assertEquals(1.0, ArmorTiers.bossDamage(new ResourceLocation("abyssal_ascent", "abyssal_sea")), 1e-9,
                "a dimension without a tier keeps the boss as it is");
    }
}
