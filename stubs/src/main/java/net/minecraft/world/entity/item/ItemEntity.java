// Stand-in for Minecraft's ItemEntity: an item stack lying in the world, with a pickup delay and age.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { this.item = stack; }
    public void m_32010_(int ticks) { this.pickupDelay = ticks; }
    public void m_32060_() { this.pickupDelay = 10; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        // No despawn here; Minecraft discards the item once its age reaches the lifespan, 6000
        // ticks by default.
        age++;
        if (item.m_41619_()) m_146870_();
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) {
        pickupDelay = tag.m_128448_("PickupDelay");
        age = tag.m_128448_("Age");
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }
    @Override protected void m_7380_(CompoundTag tag) {
        // Health and owner are not saved, unlike Minecraft.
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        tag.m_128376_("Age", (short) age);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }
}
