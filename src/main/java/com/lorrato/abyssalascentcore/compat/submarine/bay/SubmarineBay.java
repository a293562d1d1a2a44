/*
 * Keeps one item container per submarine, loaded lazily from the entity's persistent data and
 * written back whenever its contents change. of creates and caches the container and hooks a
 * listener, so every change saves the bay and lets SubmarineUpgrades and SubmarinePower react.
 * save, stock and dropAll read or write the same tagged compound. Sneak-interacting with a
 * submarine opens the bay through SubmarineBayMenu, with the entity id sent along so the client
 * menu can find the submarine. register must run on the mod bus so the menu type exists.
 */
package com.lorrato.abyssalascentcore.compat.submarine.bay;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineUpgrades;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.items.battery.UraniumBatteryItem;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The item bay of a submarine: one slot per upgrade followed by the battery
 * slots, stored in the submarine's persistent data.
 */
public final class SubmarineBay {

    private static final String TAG = "abyssal_ascent_bay";

    public static final int BATTERIES = 2;
    /**
     * With three upgrade kinds, for example, SIZE is 5: slots 0 to 2 hold upgrades and slots 3 and
     * 4 hold batteries.
     */
    public static final int SIZE = SubmarineUpgrades.Upgrade.values().length + BATTERIES;

    // Batteries are listed after the upgrades, which is the order the slots and
    // the menu are laid out to match.
    public static final int FIRST_BATTERY = SubmarineUpgrades.Upgrade.values().length;

    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.f_256798_, "abyssal_ascent");

    // On the client the menu gets an empty bay and the submarine's entity id.
    public static final RegistryObject<MenuType<SubmarineBayMenu>> MENU = MENUS.register(
            "submarine_bay",
            () -> IForgeMenuType.create((int id, Inventory inv, FriendlyByteBuf buf) ->
                    new SubmarineBayMenu(id, inv,
                            new SimpleContainer(SIZE), buf.m_130242_())));

    /** The loaded bays, one per submarine. */
    private static final Map<Entity, SimpleContainer> BAYS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private static boolean registered;

    private SubmarineBay() {
    }

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
        MinecraftForge.EVENT_BUS.addListener(SubmarineBay::onInteract);
        registered = true;
    }

    /**
     * Whether {@link #register(IEventBus)} has run.
     */
    public static boolean registered() {
        return registered;
    }

    /**
     * The bay of a submarine, filled from the submarine's persistent data on
     * the first visit.
     */
    public static SimpleContainer of(Entity submarine) {
        // The bay is cached in a weak map keyed by the entity, so the persistent data is read only
        // on the first call for a given submarine; later calls return the same container.
        return BAYS.computeIfAbsent(submarine, sub -> {
            SimpleContainer bay = new SimpleContainer(SIZE);
            NonNullList<ItemStack> items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
            ContainerHelper.m_18980_(sub.getPersistentData().m_128469_(TAG), items);
            for (int i = 0; i < SIZE; i++) {
                bay.m_6836_(i, items.get(i));
            }
            // The listener runs on every change to the container and routes it to changed, which
            // keeps the persistent data in step with the cached bay.
            bay.m_19164_(changed -> changed(sub));
            return bay;
        });
    }

    // Saves the bay and refreshes the upgrades and power that depend on it.
    private static void changed(Entity submarine) {
        save(submarine);
        SubmarineUpgrades.changed(submarine);
        SubmarinePower.changed(submarine);
    }

    static void save(Entity submarine) {
        Container bay = BAYS.get(submarine);
        // A sub whose bay was never loaded has nothing newer than its persistent data, so nothing
        // is written.
        if (bay == null) {
            return;
        }

        NonNullList<ItemStack> items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        for (int i = 0; i < SIZE; i++) {
            items.set(i, bay.m_8020_(i));
        }
        // The true flag writes the item list even when every slot is empty, so emptying the bay
        // overwrites the old contents.
        submarine.getPersistentData().m_128365_(TAG, ContainerHelper.m_18976_(new CompoundTag(), items, true));
    }

    /**
     * Stocks a fresh sub with up to {@link #BATTERIES} uncharged batteries.
     */
    public static void stock(Entity submarine, int batteries) {
        // This writes straight to the persistent data, so it only shows up in a bay that of has
        // not yet loaded for this entity. A bay that is already cached keeps its own contents and
        // replaces this data on its next save.
        NonNullList<ItemStack> items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        // Requests above BATTERIES are capped: stock(sub, 5) fills only FIRST_BATTERY and
        // FIRST_BATTERY + 1, and a count of zero or less leaves every slot empty.
        for (int i = 0; i < Math.min(batteries, BATTERIES); i++) {
            ItemStack battery = new ItemStack(AbyssalAscentItems.URANIUM_BATTERY.get());
            UraniumBatteryItem.setCharge(battery, 0);
            items.set(FIRST_BATTERY + i, battery);
        }
        submarine.getPersistentData().m_128365_(TAG, ContainerHelper.m_18976_(new CompoundTag(), items, true));
    }

    /**
     * Drops everything in a sub's bay at the sub and empties the bay.
     */
    public static void dropAll(Entity submarine) {
        // Loading through of means that a bay never opened is still read from the persistent data
        // before it is emptied.
        SimpleContainer bay = of(submarine);
        for (int i = 0; i < SIZE; i++) {
            // Taking items out this way does not fire the bay's listener, so changed is called
            // once after the loop to save the empty bay and refresh upgrades and power.
            ItemStack stack = bay.m_8016_(i);
            if (!stack.m_41619_()) {
                submarine.m_19983_(stack);
            }
        }
        changed(submarine);
    }

    /**
     * Sneak-interacting with a submarine opens its bay instead of boarding it.
     */
    private static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget() instanceof SubmarineEntity submarine
                && event.getEntity().m_36341_()) {
            // Cancelling on both client and server stops the normal boarding; only the server side
            // opens the screen.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            if (event.getEntity() instanceof ServerPlayer player) {
                open(player, submarine);
            }
        }
    }

    public static void open(ServerPlayer player, Entity submarine) {
        SimpleContainer bay = of(submarine);
        // The last argument writes the submarine's entity id into the opening packet, and MENU's
        // factory reads it back on the client.
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider((id, inv, p) -> new SubmarineBayMenu(id, inv, bay,
                        submarine.m_19879_()), Component.m_237115_("container.abyssal_ascent.submarine_bay")),
                buf -> buf.m_130130_(submarine.m_19879_()));
    }
}
