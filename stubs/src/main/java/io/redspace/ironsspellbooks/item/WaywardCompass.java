// Stand-in for Iron's Spellbooks' WaywardCompass: a compass item pointing at a remembered catacombs position.
package io.redspace.ironsspellbooks.item;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;

public class WaywardCompass extends Item {
    public WaywardCompass() {
        super(new Item.Properties().m_41487_(1));
    }

    /** The position saved under "CatacombsPos", taken to be in the holder's own dimension. */
    public static GlobalPos getCatacombsLocation(Entity entity, CompoundTag tag) {
        if (tag == null || !tag.m_128425_("CatacombsPos", 10)) return null;
        return GlobalPos.m_122643_(entity.m_9236_().m_46472_(), NbtUtils.m_129239_(tag.m_128469_("CatacombsPos")));
    }
}
