/*
 * Calls helpers the way their mixins call them: CombatRules.getDamageAfterAbsorb hands on to
 * ArmorMath.damageAfterAbsorb, PalettedContainer.pack hands its id array and renumbering
 * function to SectionPacking.renumber before the vanilla swapPalette, and ChunkSerializer.read
 * hands the saved chunk tag to StructureRenames.migrate before vanilla parses it.
 */
package com.lorrato.abyssalascentcore.mixins;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.lorrato.abyssalascentcore.compat.performance.SectionPacking;
import com.lorrato.abyssalascentcore.pack.armor.ArmorMath;
import com.lorrato.abyssalascentcore.worldgen.structures.StructureRenames;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class MixinHelpersTest {

    @Test
    void armorFormulaIsLinearToTwentyPointsThenKeepsFalling() {
        // 10 damage on 20 armor, no toughness: 15 effective points, 40% gets through.
        assertEquals(4.0F, ArmorMath.damageAfterAbsorb(10.0F, 20.0F, 0.0F), 1e-5F);
        assertEquals(10.0F, ArmorMath.damageAfterAbsorb(10.0F, 0.0F, 0.0F), 1e-5F);
        // Past the vanilla cap more armor still lets less through.
        float at40 = ArmorMath.damageAfterAbsorb(10.0F, 40.0F, 8.0F);
        float at60 = ArmorMath.damageAfterAbsorb(10.0F, 60.0F, 8.0F);
        assertTrue(at60 < at40 && at40 < 2.0F, at40 + " " + at60);
    }

    @Test
    void paletteIdsRenumberedAskingOncePerDistinctId() {
        int[] ids = {5, 70, 5, 200, 70};
        List<Integer> asked = new ArrayList<>();
        assertTrue(SectionPacking.renumber(ids, id -> { asked.add(id); return asked.size() - 1; }));
        assertArrayEquals(new int[] {0, 1, 0, 2, 1}, ids);
        assertEquals(List.of(5, 70, 200), asked);

        // An id outside 0..4095 leaves the array to vanilla's swapPalette, untouched.
        int[] bad = {1, 4096};
        assertFalse(SectionPacking.renumber(bad, id -> 0));
        assertArrayEquals(new int[] {1, 4096}, bad);
    }

    @Test
    void savedChunkStructuresMoveToTheNewNamespace() {
        CompoundTag start = new CompoundTag();
        start.m_128359_("id", "customworldgen:ruin");
        CompoundTag starts = new CompoundTag();
        starts.m_128365_("customworldgen:ruin", start);
        starts.m_128365_("minecraft:village", new CompoundTag());
        CompoundTag structures = new CompoundTag();
        structures.m_128365_("starts", starts);
        CompoundTag chunk = new CompoundTag();
        chunk.m_128365_("structures", structures);

        StructureRenames.migrate(chunk);

        CompoundTag renamed = chunk.m_128469_("structures").m_128469_("starts");
        assertFalse(renamed.m_128441_("customworldgen:ruin"));
        assertTrue(renamed.m_128441_("minecraft:village"));
        assertEquals("abyssal_ascent:ruin", renamed.m_128469_("abyssal_ascent:ruin").m_128461_("id"));
    }
}
