// Stand-in for Alex's Caves' QuarrySmasherHeadEntity: the smasher's hammer head, a part that follows it.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public class QuarrySmasherHeadEntity extends Entity {
    public final QuarrySmasherEntity parent;

    public QuarrySmasherHeadEntity(QuarrySmasherEntity parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
