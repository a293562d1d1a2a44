/*
 * Checks level names: a level's display name comes from its lang key with the path in words as
 * the fallback, and levels outside any stack are listed in id order.
 */
package com.lorrato.abyssalascentcore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class LevelNamesTest {

    @Test
    void namesAndOrder() {
        Component name = LevelNames.of(new ResourceLocation("abyssal_ascent", "radmagstoric_zone"));
        TranslatableContents contents = (TranslatableContents) name.m_214077_();
        assertEquals("dimension.abyssal_ascent.radmagstoric_zone", contents.m_237508_());
        assertEquals("Radmagstoric Zone", contents.m_264577_());

        ResourceLocation sea = new ResourceLocation("abyssal_ascent", "abyssal_sea");
        ResourceLocation zone = new ResourceLocation("abyssal_ascent", "radmagstoric_zone");
        assertEquals(List.of(sea, zone), LevelNames.reach(Set.of(zone, sea)));
        assertEquals(List.of(), LevelNames.reach(null));
    }
}
