/*
 * The Iron's Spells jobs on the booted stand-in server: the layer scroll forges and their ranks,
 * the spell tiers /reload reads from a data pack in the world's datapacks/ folder, the cast
 * blocks for smothered fire and for submarine riders, and the Dead King's health modifiers.
 */
package com.lorrato.abyssalascentcore.compat.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForgeSpells;
import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForges;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * These tests share the server and its player. Each test puts the player back in the overworld at
 * the origin, stops riding, and sets bosses.scaling back to false in a finally block.
 */
class SpellJobsTest {

    private final TestServer server = TestServer.get();

    private static AbstractSpell spell(String id, SchoolType school) {
        // A minimal spell that has only an id and a school. The school may be null, as it is for
        // heal below.
        return new AbstractSpell() {
            @Override public ResourceLocation getSpellResource() { return new ResourceLocation(id); }
            @Override public SchoolType getSchoolType() { return school; }
        };
    }

    private static Block forge(String layer) {
        return ScrollForges.FORGES.get(layer).get();
    }

    private static String lastKey(List<Component> messages) {
        // This reads the translation key of the player's newest message, so it expects at least
        // one message and that message to be translatable.
        return ((TranslatableContents) messages.get(messages.size() - 1).m_214077_()).m_237508_();
    }

    @Test
    void layerForgesAreRegisteredAndRanked() {
        assertEquals(8, ScrollForges.LAYERS.size());
        for (String layer : ScrollForges.LAYERS) {
            // Each layer's forge is registered as abyssal_ascent:<layer>_scroll_forge.
            assertEquals(forge(layer), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("abyssal_ascent", layer + "_scroll_forge")));
        }
        assertEquals(1, ScrollForges.rank("nether"));
        // Rank lookup is case-sensitive: "Nether" matches no layer and gives -1.
        assertEquals(-1, ScrollForges.rank("Nether"));
        assertEquals(1, ScrollForges.rankOf(forge("nether")));
        // A block that is no forge has rank -1.
        assertEquals(-1, ScrollForges.rankOf(Blocks.f_50069_));
    }

    @Test
    void spellTiersComeFromTheLayerFiles() throws Exception {
        String lists = "abyssal_ascent/abyssal_ascent/scroll_forge_spells/";
        // The nether file names fireball and the whole ice school, overworld names fireball again,
        // and moon names heal.
        server.datapack("layers", Map.of(
                lists + "nether.json", "{\"spells\":[\"irons_spellbooks:fireball\"],\"schools\":[\"irons_spellbooks:ice\"]}",
                lists + "overworld.json", "{\"spells\":[\"irons_spellbooks:fireball\"]}",
                lists + "moon.json", "{\"spells\":[\"irons_spellbooks:heal\"]}"));

        AbstractSpell fireball = spell("irons_spellbooks:fireball", SchoolRegistry.FIRE);
        // The lowest layer that names a spell wins.
        assertEquals(1, ScrollForgeSpells.rankNeeded(fireball));
        // The undergarden forge is refused a spell that needs rank 1.
        assertFalse(ScrollForgeSpells.allows(forge("undergarden"), fireball));
        assertTrue(ScrollForgeSpells.allows(forge("nether"), fireball));
        assertTrue(ScrollForgeSpells.allows(forge("overworld"), fireball));
        // Stone is no forge, so it allows nothing.
        assertFalse(ScrollForgeSpells.allows(Blocks.f_50069_, fireball));
        // A school's layer counts for its spells; a spell nothing names (or only an unknown layer) is open everywhere.
        assertEquals(1, ScrollForgeSpells.rankNeeded(spell("irons_spellbooks:ice_block", SchoolRegistry.ICE)));
        AbstractSpell heal = spell("irons_spellbooks:heal", null);
        // heal is named only in moon.json, and moon is not a layer here, so heal needs rank -1 and
        // every forge allows it.
        assertEquals(-1, ScrollForgeSpells.rankNeeded(heal));
        assertTrue(ScrollForgeSpells.allows(forge("undergarden"), heal));
    }

    /** Whether the player's cast of the spell from a spell book goes ahead. */
    private boolean cast(AbstractSpell spell) {
        // The cast is from a spell book in the main hand, at level 1, with an empty item stack.
        return spell.attemptInitiateCast(ItemStack.f_41583_, 1, server.player.m_9236_(), server.player, CastSource.SPELLBOOK, false, "mainhand");
    }

    @Test
    void castsAreRefusedInSmotheredAirAndInsideSubmarines() {
        AbstractSpell fireball = spell("irons_spellbooks:fireball", SchoolRegistry.FIRE);
        AbstractSpell frost = spell("irons_spellbooks:ray_of_frost", SchoolRegistry.ICE);
        // The fire spell is allowed in the overworld at the origin, which sets the baseline for
        // the refusals below.
        assertTrue(cast(fireball));

        server.place(server.server.m_129880_(TestServer.ABYSSAL_SEA), 0.5, 64, 0.5);
        // In the abyssal sea the fire spell is refused with the no_oxygen message, while the ice
        // spell still goes ahead.
        assertFalse(cast(fireball));
        assertEquals("message.abyssalascentcore.spell.no_oxygen", lastKey(server.player.receivedMessages()));
        assertTrue(cast(frost));
        server.place(server.overworld, 0.5, 64, 0.5);

        SubmarineEntity submarine = new SubmarineEntity(EntityType.f_20510_, server.overworld);
        // With the player forced to ride the submarine, even the ice spell is refused, with the
        // submarine message.
        server.player.m_7998_(submarine, true);
        assertFalse(cast(frost));
        assertEquals("message.abyssalascentcore.spell.submarine", lastKey(server.player.receivedMessages()));
        // The player dismounts so that later tests cast on foot.
        server.player.m_8127_();
    }

    @Test
    void deadKingDropsItsOwnScalingOnlyWhileBossScalingIsOn() {
        AttributeInstance health = new AttributeInstance(Attributes.f_22276_);
        AttributeInstance armor = new AttributeInstance(Attributes.f_22284_);
        AttributeModifier config = new AttributeModifier("config", 2.0, AttributeModifier.Operation.MULTIPLY_BASE);
        // Both modifiers are the same multiply-base of 2.0 and differ only in their names.
        AttributeModifier other = new AttributeModifier("other", 2.0, AttributeModifier.Operation.MULTIPLY_BASE);
        // With bosses.scaling off, even the "config" modifier is kept.
        assertFalse(DeadKingHealth.skip(health, config));

        TestServer.set("bosses.scaling", true);
        try {
            assertTrue(DeadKingHealth.skip(health, config));
            // The player_scale modifier is skipped as well, though it is an addition of 1.0.
            assertTrue(DeadKingHealth.skip(health, new AttributeModifier("player_scale", 1.0, AttributeModifier.Operation.ADDITION)));
            assertFalse(DeadKingHealth.skip(health, other));
            // The same "config" modifier is kept on armour, so only health is affected.
            assertFalse(DeadKingHealth.skip(armor, config));
        } finally {
            TestServer.set("bosses.scaling", false);
        }
    }
}
