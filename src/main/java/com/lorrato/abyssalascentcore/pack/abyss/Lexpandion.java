/*
 * Every MARK_EVERY ticks, a player wearing the Lexpandion in a Curios talent slot is passed to
 * AbyssConduits.carry. Every POWER_EVERY ticks, the server also gives every player in the same
 * level within 12 blocks, the wearer included, an effect lasting POWER_TICKS. carries gates both
 * steps and returns false when Curios is not loaded, so CuriosSlots, which calls the Curios API,
 * runs only when that mod is present.
 */
package com.lorrato.abyssalascentcore.pack.abyss;

import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Lexpandion {
    private static final int MARK_EVERY = 10;
    private static final int POWER_EVERY = 40;
    private static final int POWER_TICKS = 260;
    private static final String TALENT = "talent";

    private Lexpandion() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player holder = event.player;
        // POWER_EVERY is a multiple of MARK_EVERY, so this gate still lets the power step run on
        // ticks 0, 40, 80 and so on of the wearer's tick count.
        if (holder.f_19797_ % MARK_EVERY != 0 || holder.m_5833_() || !carries(holder)) {
            return;
        }

        AbyssConduits.carry(holder);

        if (!holder.m_9236_().f_46443_ && holder.f_19797_ % POWER_EVERY == 0) {
            // Reach is squared so it can be compared with the squared distance.
            double reach = 12 * 12;
            for (Player player : holder.m_9236_().m_6907_()) {
                if (player.m_20280_(holder) <= reach) {
                    // POWER_TICKS (260) outlasts the 40-tick interval, so the effect stays on
                    // while a player remains near the wearer.
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19592_, POWER_TICKS, 0, true, true));
                }
            }
        }
    }

    public static boolean carries(Player player) {
        return ModList.get().isLoaded("curios")
                && CuriosSlots.wears(player, TALENT, AbyssalAscentItems.LEXPANDION.get());
    }

    private static final class CuriosSlots {
        /**
         * Any stack in the named slot group that matches the item counts. A missing inventory or
         * slot group yields false.
         */
        static boolean wears(Player player, String slot, Item item) {
            return CuriosApi.getCuriosInventory(player).resolve()
                    .flatMap(inventory -> inventory.getStacksHandler(slot))
                    .map(handler -> {
                        IDynamicStackHandler stacks = handler.getStacks();
                        for (int i = 0; i < stacks.getSlots(); i++) {
                            if (stacks.getStackInSlot(i).m_150930_(item)) {
                                return true;
                            }
                        }
                        return false;
                    })
                    .orElse(false);
        }
    }
}
