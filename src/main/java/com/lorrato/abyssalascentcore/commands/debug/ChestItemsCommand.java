/*
 * Logs the contents of a connected group of containers, starting from the first container found
 * straight below the caller. firstBelow steps down the column until it meets a container. touching
 * then runs a breadth-first walk over face-adjacent containers, capped at MAX_CONTAINERS. describe
 * renders each container as one log line, reading its items from the saved item list when there is
 * one and from the live inventory otherwise. The caller only gets the count back, both in chat and
 * as the command result.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * {@code /aa debug chestitems <message>} — logs the items in every container touching the first
 * container below the caller.
 *
 * <p>It starts at the nearest container directly below the caller and walks through adjacent
 * containers in all six directions. Each container goes to the console as one line, prefixed with
 * the tester's message; the caller is only told how many were found.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class ChestItemsCommand {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Caps the walk through touching containers. */
    private static final int MAX_CONTAINERS = 4096;

    /**
     * The tag key under which item tags keep spell data, which name reads to append each spell's
     * id and level.
     */
    private static final String SPELLS = "irons_spellbooks:spell_container";

    private ChestItemsCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // The greedy string takes the rest of the input, spaces included, as the message; every
        // log line is prefixed with it so that separate runs can be told apart in the console.
        event.getDispatcher().register(Commands.m_82127_("aa")
                .then(Commands.m_82127_("debug")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("chestitems")
                                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                        .executes(context -> run(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "message")))))));
    }

    /** Logs the touching containers and reports how many were found. */
    private static int run(CommandSourceStack source, String message) {
        ServerLevel level = source.m_81372_();
        // The block that holds the caller's position; the downward search starts one block below
        // it.
        BlockPos feet = BlockPos.m_274446_(source.m_81371_());
        BlockPos first = firstBelow(level, feet);
        // No container below the caller, or an unloaded chunk in the way, gives an error message
        // and a result of 0.
        if (first == null) {
            source.m_81352_(Component.m_237115_("message.abyssalascentcore.chest_items.none"));
            return 0;
        }
        List<String> lines = new ArrayList<>();
        for (BlockPos pos : touching(level, first)) {
            // Each line has the form "message | packed position | description". The position is
            // the BlockPos packed into a long, not x/y/z.
            lines.add(message + " | " + pos.m_123344_() + " | " + describe(level.m_7702_(pos)));
        }
        // The summary goes out before the per-container lines and names the dimension, so each
        // batch can be found in the log.
        LOGGER.info("[chestitems] {}: {} touching containers from {} in {}",
                message, lines.size(), first.m_123344_(), level.m_46472_().m_135782_());
        lines.forEach(line -> LOGGER.info("[chestitems] {}", line));
        int found = lines.size();
        source.m_288197_(() -> Component.m_237110_("message.abyssalascentcore.chest_items",
                found, message), false);
        // The number of containers logged, which is never more than MAX_CONTAINERS.
        return found;
    }

    /** The topmost container straight below the caller, if any. */
    private static BlockPos firstBelow(ServerLevel level, BlockPos feet) {
        // A mutable cursor that starts one block below the feet and is moved down in place, so the
        // loop creates no new position each step.
        BlockPos.MutableBlockPos pos = feet.m_7495_().m_122032_();
        // Goes down through the level's minimum build height, then gives up.
        while (pos.m_123342_() >= level.m_141937_()) {
            // An unloaded chunk ends the search.
            if (!level.m_46749_(pos)) {
                return null;
            }
            if (isContainer(level, pos)) {
                // Returns an immutable copy, because the cursor is mutable and would otherwise be
                // shared with the caller.
                return pos.m_7949_();
            }
            pos.m_122173_(Direction.DOWN);
        }
        return null;
    }

    /** The connected group of containers, six-neighbourhood walk from {@code first}. */
    private static List<BlockPos> touching(ServerLevel level, BlockPos first) {
        List<BlockPos> group = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> next = new ArrayDeque<>();
        // first is marked seen before the loop, so a neighbour's walk can never add it to the
        // queue again.
        seen.add(first);
        next.add(first);
        // The cap bounds the group, not the queue, so the walk stops once 4096 containers are
        // collected even if more are still queued.
        while (!next.isEmpty() && group.size() < MAX_CONTAINERS) {
            BlockPos pos = next.poll();
            group.add(pos);
            for (Direction side : Direction.values()) {
                BlockPos neighbour = pos.m_121945_(side);
                // The position is marked seen before the loaded and container checks. A
                // non-container or unloaded neighbour is therefore checked only once, even when
                // several containers touch it.
                if (seen.add(neighbour) && level.m_46749_(neighbour) && isContainer(level, neighbour)) {
                    next.add(neighbour);
                }
            }
        }
        return group;
    }

    /** A block entity that is a container, or saves an item list or a loot table. */
    private static boolean isContainer(ServerLevel level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null) {
            return false;
        }
        // Live inventories are matched directly. Other block entities count only if their saved
        // data holds an "Items" list (NBT type 9) or a "LootTable" string (type 8).
        if (blockEntity instanceof Container) {
            return true;
        }
        CompoundTag saved = blockEntity.m_187482_();
        // Lets item-holding block entities that are not Containers, and chests whose loot is not
        // rolled yet, count as containers too.
        return saved.m_128425_("Items", 9) || saved.m_128425_("LootTable", 8);
    }

    /**
     * Block id, any unrolled loot table, and the items — read from the saved item list when there
     * is one, else from the live container.
     */
    private static String describe(BlockEntity blockEntity) {
        CompoundTag saved = blockEntity.m_187482_();
        StringBuilder line = new StringBuilder(
                String.valueOf(ForgeRegistries.BLOCKS.getKey(blockEntity.m_58900_().m_60734_())));
        // A string LootTable entry means the loot has not been generated yet, so the saved items
        // may be empty even though the chest will fill once it is opened.
        if (saved.m_128425_("LootTable", 8)) {
            line.append(" | loot table not rolled: ").append(saved.m_128461_("LootTable"));
        }
        // The saved list is preferred and is read as compound entries (type 10). The live
        // container is used only when no saved list exists.
        List<String> items = saved.m_128425_("Items", 9)
                ? savedItems(saved.m_128437_("Items", 10))
                : containerItems(blockEntity);
        // A container with no non-empty stacks prints "items: none" instead of an empty list.
        line.append(" | items: ").append(items.isEmpty() ? "none" : String.join(", ", items));
        return line.toString();
    }

    /** Renders the non-empty stored items. */
    private static List<String> savedItems(ListTag saved) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < saved.size(); i++) {
            // Each compound is turned back into a stack; empty stacks are skipped so that blank
            // slots do not clutter the line.
            ItemStack stack = ItemStack.m_41712_(saved.m_128728_(i));
            if (!stack.m_41619_()) {
                items.add(name(stack));
            }
        }
        return items;
    }

    /** Item id and count, plus any stored spells and their levels. */
    private static String name(ItemStack stack) {
        String name = ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " x" + stack.m_41613_();
        CompoundTag tag = stack.m_41783_();
        // The spell suffix is added only when the item's tag holds a compound under SPELLS. Each
        // entry in its "data" list gives an id and a level, so two spells render like "[a lvl 3; b
        // lvl 1]".
        if (tag != null && tag.m_128425_(SPELLS, 10)) {
            ListTag spells = tag.m_128469_(SPELLS).m_128437_("data", 10);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < spells.size(); i++) {
                ids.add(spells.m_128728_(i).m_128461_("id")
                        + " lvl " + spells.m_128728_(i).m_128451_("level"));
            }
            return name + " [" + String.join("; ", ids) + "]";
        }
        return name;
    }

    /** Lists the non-empty slots of a live container. */
    private static List<String> containerItems(BlockEntity blockEntity) {
        List<String> items = new ArrayList<>();
        // A block entity that is not a Container, such as one matched only through a loot table,
        // gives an empty list.
        if (blockEntity instanceof Container container) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack stack = container.m_8020_(slot);
                if (!stack.m_41619_()) {
                    items.add(name(stack));
                }
            }
            return items;
        }
        return items;
    }
}
