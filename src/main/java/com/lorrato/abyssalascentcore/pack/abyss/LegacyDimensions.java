/*
 * Helps players in dimensions that StackRemap reports as legacy. A tick handler sends each player
 * a one-time notice, tracked in the in-memory TOLD set. The /aa migrate command clears a legacy
 * respawn point and either replays the intro or teleports the player to the overworld spawn. The
 * /aa transport_items command opens a 36-slot chest backed by a list in the player's
 * PlayerPersisted NBT. The store is loaded when the menu opens and saved when it closes. Outside
 * legacy dimensions, the menu swaps in slots that refuse placement, and anything added anyway is
 * handed back.
 */
package com.lorrato.abyssalascentcore.pack.abyss;

import com.lorrato.abyssalascentcore.depth.stack.StackRemap;
import com.lorrato.abyssalascentcore.pack.intro.IntroCutscene;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles players in legacy dimensions. A player is told once on entering one,
 * {@code /aa migrate} takes them back to the overworld, and
 * {@code /aa transport_items} opens a persistent 36-slot store. Outside legacy
 * dimensions the store can only be taken from.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegacyDimensions {
    private LegacyDimensions() {}

    /**
     * NBT list key inside the PlayerPersisted compound, holding one entry per non-empty slot.
     */
    private static final String STORE = "abyssal_ascent_transport_items";
    private static final int SLOTS = 36;
    /**
     * Players are checked every 40 ticks rather than every tick.
     */
    private static final int EVERY = 40;
    /**
     * TOLD lives only in memory, so a player is told again after a restart, after leaving a legacy
     * dimension, or after logging out.
     */
    private static final Set<UUID> TOLD = ConcurrentHashMap.newKeySet();

    public static boolean isLegacy(final Level level) {
        // The server is passed to StackRemap.know before the dimension id is checked.
        StackRemap.know(level.m_7654_());
        return StackRemap.isLegacy(level.m_46472_().m_135782_());
    }

    @SubscribeEvent
    public static void onPlayerTick(final TickEvent.PlayerTickEvent event) {
        // Only the END phase counts, on server players only, and only when the player's tick count
        // is a multiple of 40.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
            || player.f_19797_ % EVERY != 0) {
            return;
        }
        if (!isLegacy(player.m_9236_())) {
            // Leaving a legacy dimension resets the flag, so the next entry into one sends the
            // notice again.
            TOLD.remove(player.m_20148_());
            return;
        }
        // Set.add returns true only when the UUID was not already present, which is why the
        // message is sent once.
        if (TOLD.add(player.m_20148_())) {
            player.m_213846_(Component.m_237115_("message.abyssalascentcore.legacy.in_old")
                .m_130940_(ChatFormatting.YELLOW));
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(final PlayerEvent.PlayerLoggedOutEvent event) {
        TOLD.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("aa")
            .then(Commands.m_82127_("migrate")
                .executes(ctx -> migrate(ctx.getSource())))
            .then(Commands.m_82127_("transport_items")
                .executes(ctx -> transport(ctx.getSource()))));
    }

    /**
     * Takes a player out of a legacy dimension: resets a respawn point that lies
     * in one, replays the intro or else sends them to the overworld spawn, and
     * reports what happened.
     */
    private static int migrate(final CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the command source is not a player.
        final ServerPlayer player = source.m_81375_();
        if (!isLegacy(player.m_9236_())) {
            source.m_81352_(Component.m_237115_("message.abyssalascentcore.legacy.only_old"));
            return 0;
        }
        // The respawn dimension is checked before the player is moved, and the result decides
        // whether the spawn_moved message is sent.
        final boolean spawnMoved = player.m_8963_() != null
            && StackRemap.isLegacy(player.m_8963_().m_135782_());
        if (spawnMoved) {
            // Resets the respawn point to none in the overworld.
            player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
        }
        // The fallback teleport runs only when playAgain returns false.
        if (!IntroCutscene.playAgain(player)) {
            // Fall back to the overworld spawn, without fall damage.
            final ServerLevel overworld = player.f_8924_.m_129783_();
            final BlockPos spawn = overworld.m_220360_();
            // Fall distance is reset before the teleport, so the drop to the spawn point does not
            // hurt the player.
            player.f_19789_ = 0.0F;
            player.m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5,
                overworld.m_220361_(), 0.0F);
        }
        player.m_213846_(Component.m_237115_("message.abyssalascentcore.legacy.taken_back")
            .m_130940_(ChatFormatting.GREEN));
        if (spawnMoved) {
            player.m_213846_(Component.m_237115_("message.abyssalascentcore.legacy.spawn_moved")
                .m_130940_(ChatFormatting.YELLOW));
        }
        // Reads the saved NBT list without loading a container.
        if (!stored(player).isEmpty()) {
            player.m_213846_(Component.m_237115_("message.abyssalascentcore.legacy.items_waiting")
                .m_130940_(ChatFormatting.AQUA));
        }
        return 1;
    }

    /** Opens the transport store; outside legacy dimensions only if it holds something. */
    private static int transport(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.m_81375_();
        // A fresh container is loaded from NBT on each open, and this menu holds the only live
        // copy until it is saved at close.
        final SimpleContainer store = load(player);
        if (!isLegacy(player.m_9236_()) && store.m_7983_()) {
            source.m_81352_(Component.m_237115_("message.abyssalascentcore.legacy.only_old"));
            return 0;
        }
        // Outside legacy dimensions items may only be taken out: slots refuse placement,
        // and anything that still ends up beyond the snapshot is handed back at close.
        final boolean takeOnly = !isLegacy(player.m_9236_());
        // The snapshot holds copies, so later changes to the live stacks do not alter what
        // giveBackAdded compares against.
        final ItemStack[] held = new ItemStack[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            held[i] = store.m_8020_(i).m_41777_();
        }
        player.m_5893_(new SimpleMenuProvider((id, inv, opener) -> {
            // Four rows of nine make 36 slots, matching SLOTS. The override runs when the menu is
            // closed.
            ChestMenu menu = new ChestMenu(MenuType.f_39960_, id, inv, store, 4) {
                @Override
                public void m_6877_(final Player closing) {
                    super.m_6877_(closing);
                    if (takeOnly) {
                        giveBackAdded(closing, store, held);
                    }
                    // The store is saved after giveBackAdded, so the handed-back items are not
                    // also saved in the store.
                    save(closing, store);
                }
            };
            if (takeOnly) {
                for (int i = 0; i < SLOTS; i++) {
                    final Slot was = menu.f_38839_.get(i);
                    // The replacement slot keeps the same container index and screen position;
                    // only placement is refused.
                    final Slot collectOnly = new Slot(store, was.m_150661_(), was.f_40220_, was.f_40221_) {
                        @Override
                        public boolean m_5857_(final ItemStack stack) {
                            return false;
                        }
                    };
                    // The menu index is set to match the position in the slot list that the new
                    // slot takes.
                    collectOnly.f_40219_ = i;
                    menu.f_38839_.set(i, collectOnly);
                }
            }
            return menu;
        }, Component.m_237115_(takeOnly
            ? "screen.abyssalascentcore.transport_items.collect"
            : "screen.abyssalascentcore.transport_items")));
        return 1;
    }

    private static void giveBackAdded(final Player player, final SimpleContainer store, final ItemStack[] held) {
        for (int i = 0; i < SLOTS; i++) {
            final ItemStack now = store.m_8020_(i);
            if (now.m_41619_()) {
                continue;
            }
            // Keep at most what the slot held when opened; the rest goes to the player.
            final ItemStack was = held[i];
            // Suppose a slot held 10 stone when opened and now holds 16: keep is 10, and 6 go back
            // to the player. If it now holds 5 dirt, keep is 0, and all 5 go back and the slot is
            // cleared.
            final int keep = !was.m_41619_() && ItemStack.m_150942_(now, was) ? Math.min(now.m_41613_(), was.m_41613_()) : 0;
            if (now.m_41613_() > keep) {
                // The extra stack is split off as a copy before the stored stack is shrunk to
                // keep.
                final ItemStack extra = now.m_255036_(now.m_41613_() - keep);
                now.m_41764_(keep);
                if (keep == 0) {
                    store.m_6836_(i, ItemStack.f_41583_);
                }
                // Whatever does not fit in the player's inventory is dropped as an item.
                if (!player.m_150109_().m_36054_(extra) && !extra.m_41619_()) {
                    player.m_36176_(extra, false);
                }
            }
        }
    }

    private static CompoundTag persisted(final Player player) {
        final CompoundTag data = player.getPersistentData();
        // getCompound returns a new empty tag when the key is missing. That tag is put into the
        // data so later writes to it persist.
        final CompoundTag persisted = data.m_128469_("PlayerPersisted");
        if (!data.m_128441_("PlayerPersisted")) {
            data.m_128365_("PlayerPersisted", persisted);
        }
        return persisted;
    }

    private static ListTag stored(final Player player) {
        // Returns an empty list when the key is missing or holds no compound list.
        return persisted(player).m_128437_(STORE, Tag.TAG_COMPOUND);
    }

    private static SimpleContainer load(final Player player) {
        final SimpleContainer store = new SimpleContainer(SLOTS);
        for (final Tag tag : stored(player)) {
            final CompoundTag entry = (CompoundTag) tag;
            // Masking reads the byte as unsigned, and any slot of 36 or more is ignored.
            final int slot = entry.m_128445_("Slot") & 0xFF;
            if (slot < SLOTS) {
                store.m_6836_(slot, ItemStack.m_41712_(entry));
            }
        }
        return store;
    }

    private static void save(final Player player, final SimpleContainer store) {
        final ListTag list = new ListTag();
        for (int slot = 0; slot < SLOTS; slot++) {
            final ItemStack stack = store.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            final CompoundTag entry = new CompoundTag();
            // Slots 0 to 35 fit in the byte that load reads back.
            entry.m_128344_("Slot", (byte) slot);
            stack.m_41739_(entry);
            list.add(entry);
        }
        // An empty store removes the key, so stored() reads as empty and the items_waiting message
        // is not sent.
        if (list.isEmpty()) {
            persisted(player).m_128473_(STORE);
        } else {
            persisted(player).m_128365_(STORE, list);
        }
    }
}
