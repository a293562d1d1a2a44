/*
 * Keeps each player's Dinopedia progress on the server inside the persisted player tag. It holds a
 * list of discovered creature ids, a compound with the latest note for each creature, and a flag
 * saying whether the book has been opened. Every writer fetches the persisted compound, edits it
 * and puts it back, so a compound that had to be created is also stored. The volatile client
 * fields hold what the client displays and are replaced only through their setters.
 */
package com.lorrato.abyssalascentcore.items.dinopedia;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Dinopedia {

    private static final String KEY = "abyssal_ascent_dinopedia";
    private static final String NOTES_KEY = "abyssal_ascent_dinopedia_notes";
    private static final String OPENED_KEY = "abyssal_ascent_dinopedia_opened";

    public static final int MAX_ENTRIES = 512;

    private static volatile Set<ResourceLocation> clientDiscovered = Set.of();
    private static volatile CompoundTag clientNotes = new CompoundTag();
    /**
     * Defaults to true, so the client treats the book as already opened until a value is set.
     */
    private static volatile boolean clientOpened = true;

    private Dinopedia() {}

    public static boolean opened(ServerPlayer player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG)
                .m_128471_(OPENED_KEY);
    }

    public static void markOpened(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128379_(OPENED_KEY, true);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    public static boolean clientOpened() {
        return clientOpened;
    }

    public static void setClientOpened(boolean opened) {
        clientOpened = opened;
    }

    /**
     * Strings that do not parse as ids are skipped instead of failing. The set keeps the order in
     * which creatures were discovered.
     */
    public static Set<ResourceLocation> of(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        Set<ResourceLocation> discovered = new LinkedHashSet<>();
        // 8 is the string tag type
        for (Tag tag : persisted.m_128437_(KEY, 8)) {
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_7916_());
            if (id != null) {
                discovered.add(id);
            }
        }
        return discovered;
    }

    /**
     * Returns false for an id already listed, so callers can act on first discoveries only, and no
     * id is ever added twice.
     */
    public static boolean discover(ServerPlayer player, ResourceLocation creature) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        ListTag list = persisted.m_128437_(KEY, 8);
        String id = creature.toString();
        for (Tag tag : list) {
            if (tag.m_7916_().equals(id)) {
                return false;
            }
        }
        list.add(StringTag.m_129297_(id));
        // The list is put back in case it was newly created because the key was absent.
        persisted.m_128365_(KEY, list);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        return true;
    }

    /**
     * Counts only ids that still have an available entry, so records of creatures whose entity
     * type is no longer registered are left out.
     */
    public static int recordedCount(ServerPlayer player) {
        Set<ResourceLocation> recorded = of(player);
        int count = 0;
        for (DinopediaEntries.Entry entry : DinopediaEntries.available()) {
            if (recorded.contains(entry.entity())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes the discoveries, the notes and the opened flag together, which returns the player to
     * an unopened, empty book.
     */
    public static void clear(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128473_(KEY);
        persisted.m_128473_(NOTES_KEY);
        persisted.m_128473_(OPENED_KEY);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    public static CompoundTag notes(ServerPlayer player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG)
                .m_128469_(NOTES_KEY).m_6426_();
    }

    /**
     * Overwrites any earlier note for the same creature, so only the latest reading is kept.
     */
    public static void note(ServerPlayer player, ResourceLocation creature,
            String mood, int moodValue, int hunger, int maxHunger) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        CompoundTag all = persisted.m_128469_(NOTES_KEY);
        CompoundTag note = new CompoundTag();
        note.m_128359_("mood", mood);
        note.m_128405_("mood_value", moodValue);
        note.m_128405_("hunger", hunger);
        note.m_128405_("max_hunger", maxHunger);
        all.m_128365_(creature.toString(), note);
        persisted.m_128365_(NOTES_KEY, all);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    public static CompoundTag clientNotes() {
        return clientNotes;
    }

    public static void setClientNotes(CompoundTag notes) {
        clientNotes = notes;
    }

    public static Set<ResourceLocation> clientDiscovered() {
        return clientDiscovered;
    }

    public static void setClientDiscovered(Set<ResourceLocation> discovered) {
        // Stored as an unmodifiable copy, so later changes to the caller's set do not reach the
        // client view.
        clientDiscovered = Set.copyOf(discovered);
    }
}
