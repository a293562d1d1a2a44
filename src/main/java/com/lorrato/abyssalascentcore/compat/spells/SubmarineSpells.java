/*
 * Cancels every Iron's Spells cast by a server player riding a SubmarineEntity and tells them why
 * in red; casters that are not server players are left alone.
 */
package com.lorrato.abyssalascentcore.compat.spells;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Casting inside a submarine is rejected outright. */
public final class SubmarineSpells {

    private SubmarineSpells() {
    }

    @SubscribeEvent
    public static void onCast(SpellPreCastEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_20202_() instanceof SubmarineEntity) {
            event.setCanceled(true);
            player.m_5661_(Component.m_237115_("message.abyssalascentcore.spell.submarine")
                    .m_130940_(ChatFormatting.RED), true);
        }
    }
}
