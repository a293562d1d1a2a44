/*
 * Cancels Iron's Spells casts by server players who are disoriented, and fire school casts where
 * AbyssalFire reports fire smothered at the player's position; each cancel explains why to the
 * player.
 */
package com.lorrato.abyssalascentcore.compat.spells;

import com.lorrato.abyssalascentcore.pack.abyss.AbyssalFire;
import com.lorrato.abyssalascentcore.pack.diving.Disorientation;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Stops casts while disoriented, and fire spells where fire is smothered. */
public final class SpellDisorientation {

    private SpellDisorientation() {
    }

    @SubscribeEvent
    public static void onCast(SpellPreCastEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Checked first and returning at once, so a disoriented player gets only that message,
        // even for a fire spell.
        if (Disorientation.is(player)) {
            event.setCanceled(true);
            Disorientation.tell(player);
            return;
        }
        // A null school type cannot be fire, so the check stops there instead of throwing.
        if (event.getSchoolType() != null
                && SchoolRegistry.FIRE_RESOURCE.equals(event.getSchoolType().getId())
                && AbyssalFire.smothered(player.m_9236_(), player.m_146892_())) {
            event.setCanceled(true);
            player.m_5661_(Component.m_237115_("message.abyssalascentcore.spell.no_oxygen")
                    .m_130940_(ChatFormatting.RED), true);
        }
    }
}
