/*
 * Guards an item handler against use from a thread other than its owning level's. wrap attaches
 * the guard lazily to a capability, and each guarded call then asks LevelParallel.foreign about
 * the owner before deciding. From a foreign thread, inserts and extracts are refused and no item
 * counts as valid, while slot count and slot limit always pass straight through unchecked.
 */
package com.lorrato.abyssalascentcore.compat.tomsstorage;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

/**
 * Wraps an item handler whose contents belong to {@code owner}. When it is used
 * from a thread that isn't the owner level's ({@link LevelParallel#foreign}),
 * nothing can be inserted or extracted and no item is valid; reading a slot
 * tolerates the contents changing underneath and reads as empty if that fails.
 * Own-dimension calls pass straight through.
 */
public final class ForeignInventoryGuard implements IItemHandler {
	/** The handler that lives on the level's own thread. */
	private final IItemHandler inner;
	/**
	 * The level whose thread may change inner; every foreign() check is made against it.
	 */
	private final Level owner;

	private ForeignInventoryGuard(IItemHandler inner, Level owner) {
		this.inner = inner;
		this.owner = owner;
	}

	/** Wraps the handler, once resolved, in a guard for {@code owner}. */
	public static LazyOptional<IItemHandler> wrap(LazyOptional<IItemHandler> handler, Level owner) {
		// lazyMap defers the wrap until the capability resolves, so an absent handler stays absent
		// and no guard is built for it.
		return handler.lazyMap(inner -> new ForeignInventoryGuard(inner, owner));
	}

	private boolean foreign() {
		return LevelParallel.foreign(owner);
	}

	@Override
	public int getSlots() {
		return inner.getSlots();
	}

	@Override
	public ItemStack getStackInSlot(int slot) {
		if (!foreign()) {
			return inner.getStackInSlot(slot);
		}
		// The owning thread may be changing the contents while this reads them.
		try {
			return inner.getStackInSlot(slot);
		} catch (RuntimeException changing) {
			return ItemStack.f_41583_;
		}
	}

	@Override
	public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
		// Handing the input stack back unchanged tells the caller nothing was accepted, so a
		// foreign caller keeps all its items.
		return foreign() ? stack : inner.insertItem(slot, stack, simulate);
	}

	@Override
	public ItemStack extractItem(int slot, int amount, boolean simulate) {
		return foreign() ? ItemStack.f_41583_ : inner.extractItem(slot, amount, simulate);
	}

	@Override
	public int getSlotLimit(int slot) {
		return inner.getSlotLimit(slot);
	}

	@Override
	public boolean isItemValid(int slot, ItemStack stack) {
		// Short-circuits before inner is asked, so a foreign caller is never told any item fits.
		return !foreign() && inner.isItemValid(slot, stack);
	}

}
