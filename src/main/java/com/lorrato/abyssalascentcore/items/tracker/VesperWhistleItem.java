/*
 * Implements a whistle item that, for a ServerPlayer, plays the VESPER_WHISTLE sound at the
 * player's position, hands the player to VesperLure.call, and puts the item on a 200-tick
 * cooldown. Any other case returns before doing any of this.
 */
package com.lorrato.abyssalascentcore.items.tracker;

import com.lorrato.abyssalascentcore.compat.alexscaves.VesperLure;
import com.lorrato.abyssalascentcore.registry.AbyssalSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class VesperWhistleItem extends Item {
    /** Ten seconds. */
    private static final int COOLDOWN_TICKS = 200;

    public VesperWhistleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level,
            Player player,
            InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);

        // Nothing happens unless level.f_46443_ is false and the player is a ServerPlayer; in that
        // case the stack goes back with level.f_46443_ as the flag.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(
                    stack,
                    level.f_46443_
            );
        }

        // A null first argument lets every nearby player hear it, including the user.
        level.m_5594_(
                null,
                player.m_20183_(),
                AbyssalSounds.VESPER_WHISTLE.get(),
                SoundSource.PLAYERS,
                1.0F,
                1.0F
        );

        VesperLure.call(serverPlayer);

        // The cooldown is applied after every call, whatever VesperLure.call did.
        player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        return InteractionResultHolder.m_19096_(stack);
    }
}
