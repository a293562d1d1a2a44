/*
 * Stops disorientated players from eating, both when eating starts and on each tick while it goes
 * on, and shows a red message each time. is() answers per side: the server asks DeepSeaBreathing,
 * while the client needs the flag stored by setLocal and the hypoxia effect together.
 */
package com.lorrato.abyssalascentcore.pack.diving;

import com.lorrato.abyssalascentcore.registry.AbyssalEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps disorientated players from eating. The server reads the state from
 * {@link DeepSeaBreathing#disorientated}; the client uses the flag sent to it.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class Disorientation {

    private Disorientation() {}

    /**
     * Whether the player is disorientated: on the server from their breathing, on the client from
     * the synced flag together with the hypoxia effect.
     */
    public static boolean is(Player player) {
        // On the client both must hold, so a stale flag does nothing once the effect is gone.
        return player instanceof ServerPlayer server
                ? DeepSeaBreathing.disorientated(server)
                : local && player.m_21023_(AbyssalEffects.CEREBRAL_HYPOXIA.get());
    }

    /** The client's own disorientation flag, as last synced. */
    private static volatile boolean local;

    public static void setLocal(boolean disorientated) { local = disorientated; }

    public static void tell(Player player) {
        player.m_5661_(Component.m_237115_("message.abyssalascentcore.disorientated")
                .m_130940_(ChatFormatting.RED), true);
    }

    /** Cancels eating before it starts. */
    @SubscribeEvent
    public static void onUseStart(LivingEntityUseItemEvent.Start event) {
        // Start runs on both sides, so the client cancels at once too, as long as its flag is set.
        if (event.getEntity() instanceof Player player
                && (eating(event.getItem()) && is(player))) {
            event.setCanceled(true);
            tell(player);
        }
    }

    /** Stops eating that had already begun when the player became disorientated. */
    @SubscribeEvent
    public static void onUseTick(LivingEntityUseItemEvent.Tick event) {
        // Only the server stops use already in progress, and it repeats the message on every tick
        // until use ends.
        if (event.getEntity() instanceof ServerPlayer player
                && (eating(event.getItem()) && is(player))) {
            player.m_5810_();
            tell(player);
        }
    }

    private static boolean eating(ItemStack stack) {
        // Counts as eating when m_41614_ holds or the use animation is EAT.
        return stack.m_41614_() || stack.m_41780_() == UseAnim.EAT;
    }
}
