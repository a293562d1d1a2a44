// Stand-in for Alex's Caves' AbstractMovingBlockEntity: a group of blocks moving as one entity, its block list kept in its tag.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMovingBlockEntity extends Entity {
    private CompoundTag blocks = new CompoundTag();

    protected AbstractMovingBlockEntity(EntityType<?> type, Level level) { super(type, level); }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { blocks = tag.m_128469_("BlockData"); }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128365_("BlockData", blocks); }
}
