/*
 * Gives the quarry a lazily built QuarryInventory, sized when it is first accessed. Saving writes
 * the large flag (only when it is set) and always writes the items. Loading reads the flag,
 * discards the current inventory and, if items were saved, rebuilds the inventory and fills it.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.compat.quarry.inventory.QuarryInventory;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.QuarryInventoryHolder;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.SteelQuarryBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives the quarry an internal inventory, saved with the block entity; steel
 * quarries and quarries flagged as large get 72 slots, others 27.
 */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity", remap = false)
public abstract class MixinQuarryBlockEntityInventory extends BlockEntity implements QuarryInventoryHolder {

    @Unique private QuarryInventory aacore$inventory;
    /** Saved flag that forces the large inventory. */
    @Unique private boolean aacore$legacyLarge;

    /**
     * This constructor exists only so the class compiles as a BlockEntity subclass.
     */
    protected MixinQuarryBlockEntityInventory(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public QuarryInventory aacore$inventory() {
        if (aacore$inventory == null) {
            // The size is fixed when the inventory is first built. If the block changes later, the
            // size stays the same until the next load.
            boolean large = aacore$legacyLarge || m_58900_().m_60734_() instanceof SteelQuarryBlock;
            aacore$inventory = new QuarryInventory(this, large ? 72 : 27);
        }
        return aacore$inventory;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (aacore$legacyLarge) {
            tag.m_128379_("AACoreTitanium", true);
        }
        // Saving goes through the accessor, so a quarry whose inventory was never used still
        // creates one and writes it.
        tag.m_128365_("AACoreItems", aacore$inventory().m_7927_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without the key reads as false, so older saves get the size that matches their
        // block.
        aacore$legacyLarge = tag.m_128471_("AACoreTitanium");
        // Rebuild lazily at the right size for the block the BE now sits on.
        aacore$inventory = null;
        // Type 9 is a list tag, and its elements are read as compound tags (type 10). When the key
        // is missing, the inventory stays null until it is next accessed.
        if (tag.m_128425_("AACoreItems", 9)) {
            aacore$inventory().m_7797_(tag.m_128437_("AACoreItems", 10));
        }
    }
}
