/*
 * Syncs the scroll forge assignment from the server to the client. The payload is two maps from
 * ids to integers, spells and schools, written one after the other and read back in the same
 * order. They are then handed to ScrollForgeSpells.receive as one Assignment.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForgeSpells;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/**
 * Pushes the scroll forge spell assignment to the client.
 */
final class ScrollForgePackets {

    private ScrollForgePackets() {}

    /**
     * Spell and school ids mapped to integers, server → client.
     */
    record ScrollForgeSpellsSync(Map<ResourceLocation, Integer> spells, Map<ResourceLocation, Integer> schools) {
        static void encode(ScrollForgeSpellsSync m, FriendlyByteBuf buf) {
            // Each map is written with m_236831_, using m_130085_ for keys and m_130130_ for
            // values; spells must precede schools because decode reads them in that order.
            buf.m_236831_(m.spells, FriendlyByteBuf::m_130085_, FriendlyByteBuf::m_130130_);
            buf.m_236831_(m.schools, FriendlyByteBuf::m_130085_, FriendlyByteBuf::m_130130_);
        }
        static ScrollForgeSpellsSync decode(FriendlyByteBuf buf) {
            Map<ResourceLocation, Integer> spells = buf.m_236841_(HashMap::new, FriendlyByteBuf::m_130281_, FriendlyByteBuf::m_130242_);
            Map<ResourceLocation, Integer> schools = buf.m_236841_(HashMap::new, FriendlyByteBuf::m_130281_, FriendlyByteBuf::m_130242_);
            return new ScrollForgeSpellsSync(spells, schools);
        }
        static void handle(ScrollForgeSpellsSync m, Supplier<NetworkEvent.Context> ctx) {
            // Map.copyOf gives the Assignment unmodifiable copies, so later changes to the decoded
            // HashMaps cannot reach it.
            AbyssalNetwork.handleOnClient(ctx, () -> ScrollForgeSpells.receive(new ScrollForgeSpells.Assignment(
                    Map.copyOf(m.spells), Map.copyOf(m.schools))));
        }
    }

}
