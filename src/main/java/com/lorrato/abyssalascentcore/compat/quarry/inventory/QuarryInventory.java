/*
 * Keeps a quarry's items in a fixed-size container bound to its owning block entity: the
 * constructor adds a listener that calls the owner's m_6596_ on every content change, and m_6542_
 * admits a player only while the owner passes its removal, level and distance checks.
 */
package com.lorrato.abyssalascentcore.compat.quarry.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Quarry storage: 27 slots for the stock quarry, 72 for the steel one.
 * Any change marks the owning block entity dirty.
 */
public class QuarryInventory extends SimpleContainer {

    /**
     * QuarryInventoryHooks compares m_6643_ to STEEL_SIZE to pick the eight-row menu.
     */
    public static final int SIZE = 27;
    public static final int STEEL_SIZE = 72;

    private final BlockEntity owner;

    public QuarryInventory(BlockEntity owner) {
        this(owner, SIZE);
    }

    public QuarryInventory(BlockEntity owner, int size) {
        super(size);
        this.owner = owner;
        this.m_19164_(c -> owner.m_6596_());
    }

    @Override
    public boolean m_6542_(Player player) {
        return !owner.m_58901_()
                && owner.m_58904_() == player.m_9236_()
                && player.m_20275_(owner.m_58899_().m_123341_() + 0.5D,
                        owner.m_58899_().m_123342_() + 0.5D,
                        owner.m_58899_().m_123343_() + 0.5D) <= 64.0D;
    }
}
