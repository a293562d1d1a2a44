/*
 * Intercepts right-clicks with the oxygen tank, cancels the normal use on both sides, and where
 * the side check allows, hands a copy of the held stack to the nested Curios helper. The helper
 * either swaps it with a tank already worn or puts it into an empty accepting slot, and returns
 * what should end up in the hand; the handler then writes that into the used hand and plays a
 * sound. Curios types are only referenced inside the nested class, which is reached only after the
 * loaded-mod check.
 */
package com.lorrato.abyssalascentcore.pack.diving;

import java.util.Map;
import java.util.Optional;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Right-clicking a held oxygen tank puts it into a curios slot: it replaces a tank already
 * worn, or else goes into the first free slot that accepts it. The tank that came off is
 * put into the hand. Only active when curios is loaded.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OxygenTankSwap {

    private OxygenTankSwap() {}

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        ItemStack held = event.getItemStack();
        if (!OxygenTank.is(held)) return;

        // Without curios there is nowhere to wear it.
        if (!ModList.get().isLoaded("curios")) return;

        Player player = event.getEntity();
        // Cancelling before the side check blocks the item's own use on both sides, even when no
        // slot is found.
        event.setCanceled(true);
        event.setCancellationResult(
                InteractionResult.m_19078_(player.m_9236_().f_46443_));
        if (player.m_9236_().f_46443_) return;

        // A copy goes into the slot so the hand's stack and the worn stack are never the same
        // object; the hand is overwritten right after.
        ItemStack handed = Curios.swap(player, held.m_41777_());
        // The event stays cancelled here, so the click does nothing and the hand keeps its stack.
        if (handed == null) return; // no worn tank and no free slot to wear it in

        // The hand gets whatever was worn, or nothing if a free slot was used.
        player.m_21008_(event.getHand(), handed);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11675_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Everything that touches curios lives in here, so these classes are only loaded once
     * curios is known to be present.
     */
    private static final class Curios {
        /**
         * @return the stack that was worn, {@link ItemStack#f_41583_} if the tank went into a
         *     free slot, or {@code null} if there was nowhere to put the tank.
         */
        static ItemStack swap(Player player, ItemStack tank) {
            ICuriosItemHandler inventory = CuriosApi.getCuriosInventory(player).resolve().orElse(null);
            if (inventory == null) return null;

            // Replace a tank that is already worn.
            Optional<SlotResult> worn = inventory.findFirstCurio(tank.m_41720_());
            if (worn.isPresent()) {
                SlotContext context = worn.get().slotContext();
                // Copied before setEquippedCurio overwrites the slot, so the returned stack
                // survives the replacement.
                ItemStack was = worn.get().stack().m_41777_();
                inventory.setEquippedCurio(context.identifier(), context.index(), tank);
                return was;
            }

            // Otherwise use the first empty slot that accepts the tank.
            for (Map.Entry<String, ICurioStacksHandler> stack : inventory.getCurios().entrySet()) {
                IDynamicStackHandler stacks = stack.getValue().getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    // Occupied slots are skipped; only the worn-tank branch above ever replaces
                    // something.
                    if (!stacks.getStackInSlot(i).m_41619_()) continue;

                    SlotContext context = new SlotContext(stack.getKey(), player, i, false, true);
                    // Each slot type's own rules decide whether a tank may go there, so an empty
                    // slot of the wrong type is passed over.
                    if (!CuriosApi.isStackValid(context, tank)) continue;

                    inventory.setEquippedCurio(stack.getKey(), i, tank);
                    // EMPTY tells the caller to clear the hand, since the tank now sits in the
                    // slot.
                    return ItemStack.f_41583_;
                }
            }
            return null;
        }
    }
}
