/*
 * Adds chest support to horses that implement ChestedHippocampus. tryEquip puts a held chest on,
 * dropChest takes it off, and save and load persist the flag and the chest's contents. The chest
 * occupies SLOTS indices after the horse's first two, so the inventory is sized by inventorySize
 * and rebuilt after the flag changes. chestSlots lays those same indices out as menu slots. All
 * methods are static and work only on the horse passed in.
 */
package com.lorrato.abyssalascentcore.compat.hippocampus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * A chest for the Hippocampus: equipping, saving, loading, dropping and the chest's menu slots.
 */
public final class HippocampusChest {
	public static final int COLUMNS = 5;
	public static final int ROWS = 3;
	/**
	 * 5 columns by 3 rows gives 15 extra slots, so a base of 2 becomes 17 when chested.
	 */
	public static final int SLOTS = COLUMNS * ROWS;

	/** Chest slots start after the horse's own two inventory slots. */
	private static final int FIRST_SLOT = 2;

	/**
	 * NBT keys shared by save and load; renaming one would leave existing saved data unread.
	 */
	private static final String CHESTED_KEY = "ChestedHorse";
	private static final String ITEMS_KEY = "Items";
	private static final String SLOT_KEY = "Slot";

	private HippocampusChest() {
	}

	/** The inventory size including the chest slots when a chest is equipped. */
	public static int inventorySize(ChestedHippocampus hippocampus, int base) {
		return hippocampus.aacore$hasChest() ? base + SLOTS : base;
	}

	/**
	 * Puts a held chest on a tamed, adult, riderless Hippocampus when the player is not sneaking.
	 *
	 * @return {@code null} when the click is not ours, the result otherwise
	 */
	public static InteractionResult tryEquip(AbstractHorse horse, Player player, InteractionHand hand) {
		// Every non-matching case returns null, so the caller can tell "not ours" apart from any
		// InteractionResult.
		if (!(horse instanceof ChestedHippocampus hippocampus)) {
			return null;
		}
		ItemStack held = player.m_21120_(hand);
		// Only the chest item counts, and a horse that already has a chest is not equipped again,
		// so no second chest is consumed.
		if (!held.m_150930_(Items.f_42009_) || hippocampus.aacore$hasChest()) {
			return null;
		}
		// Ridden, baby or untamed horses, and sneaking players, are left alone.
		if (horse.m_20160_() || horse.m_6162_() || !horse.m_30614_() || player.m_36341_()) {
			return null;
		}

		// The flag is set before rebuildInventory, so the rebuilt inventory already includes the
		// chest slots.
		hippocampus.aacore$setChest(true);
		// Equip sound with a slightly randomized pitch.
		horse.m_5496_(SoundEvents.f_11811_, 1.0F, (horse.m_217043_().m_188501_() - horse.m_217043_().m_188501_()) * 0.2F + 1.0F);
		// Players with this ability flag set keep the item; everyone else loses one from the held
		// stack.
		if (!player.m_150110_().f_35937_) {
			held.m_41774_(1);
		}
		hippocampus.aacore$rebuildInventory();
		// The result is chosen from the level's side flag, so client and server return different
		// results for the same click.
		return InteractionResult.m_19078_(horse.m_9236_().f_46443_);
	}

	/** Writes the chest flag and, when chested, the chest slots' contents into {@code tag}. */
	public static void save(ChestedHippocampus hippocampus, CompoundTag tag) {
		// The flag is written even when false, so load always has a value to restore.
		tag.m_128379_(CHESTED_KEY, hippocampus.aacore$hasChest());
		if (!hippocampus.aacore$hasChest()) {
			return;
		}
		Container inventory = hippocampus.aacore$inventory();
		ListTag items = new ListTag();
		// Only indices from FIRST_SLOT up are saved, and empty stacks are skipped; each index is
		// stored as a byte, which with the default sizes (up to 16) fits easily.
		for (int slot = FIRST_SLOT; slot < inventory.m_6643_(); slot++) {
			ItemStack stack = inventory.m_8020_(slot);
			if (!stack.m_41619_()) {
				CompoundTag entry = new CompoundTag();
				entry.m_128344_(SLOT_KEY, (byte) slot);
				stack.m_41739_(entry);
				items.add(entry);
			}
		}
		tag.m_128365_(ITEMS_KEY, items);
	}

	/** Restores the chest flag, rebuilds the inventory and refills the chest slots from {@code tag}. */
	public static void load(ChestedHippocampus hippocampus, CompoundTag tag) {
		hippocampus.aacore$setChest(tag.m_128471_(CHESTED_KEY));
		// Rebuilding right after the flag is set sizes the container before any slot is filled, so
		// chest indices exist when items are put back.
		hippocampus.aacore$rebuildInventory();
		if (!hippocampus.aacore$hasChest()) {
			return;
		}
		Container inventory = hippocampus.aacore$inventory();
		// 10 is the compound tag type.
		ListTag items = tag.m_128437_(ITEMS_KEY, 10);
		for (int i = 0; i < items.size(); i++) {
			CompoundTag entry = items.m_128728_(i);
			// Masking with 255 turns the signed byte back into 0..255. Indices 0 and 1, or
			// anything past the container's end, are dropped.
			int slot = entry.m_128445_(SLOT_KEY) & 255;
			if (slot >= FIRST_SLOT && slot < inventory.m_6643_()) {
				inventory.m_6836_(slot, ItemStack.m_41712_(entry));
			}
		}
	}

	/** Drops the chest block (server side only) and removes the chest. */
	public static void dropChest(AbstractHorse horse) {
		if (!(horse instanceof ChestedHippocampus hippocampus) || !hippocampus.aacore$hasChest()) {
			return;
		}
		// The chest block is dropped only on the server, while the flag is cleared on both sides.
		if (!horse.m_9236_().f_46443_) {
			horse.m_19998_(Blocks.f_50087_);
		}
		hippocampus.aacore$setChest(false);
	}

	/** The chest's menu slots in a 5x3 grid; a horse without a chest offers no slots at all. */
	public static List<Slot> chestSlots(Container container, AbstractHorse horse) {
		List<Slot> slots = new ArrayList<>();
		// An unchested horse gets an empty list, so no chest slots are added to the menu.
		if (!isChested(horse)) {
			return slots;
		}
		for (int row = 0; row < ROWS; row++) {
			for (int column = 0; column < COLUMNS; column++) {
				// The index is FIRST_SLOT + column + row * COLUMNS, so row 1, column 2 is 2 + 2 +
				// 5 = 9. On screen, x steps 18 pixels from 80 and y steps 18 pixels from 18.
				slots.add(new Slot(container, FIRST_SLOT + column + row * COLUMNS, 80 + column * 18, 18 + row * 18));
			}
		}
		return slots;
	}

	public static boolean isChested(Object entity) {
		// Takes any Object, so callers can test an entity without casting it first.
		return entity instanceof ChestedHippocampus hippocampus && hippocampus.aacore$hasChest();
	}
}
