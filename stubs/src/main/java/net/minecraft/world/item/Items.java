// Stand-in for Minecraft's Items: the vanilla item instances the mod names (their ids come from the registries).
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = new Item(new Item.Properties());
    public static final Item f_151052_ = new Item(new Item.Properties());
    public static final Item f_42009_ = new Item(new Item.Properties());
    public static final Item f_42364_ = new Item(new Item.Properties());
    public static final Item f_42383_ = new Item(new Item.Properties().m_41503_(1561));
    public static final Item f_42385_ = new Item(new Item.Properties().m_41503_(1561));
    public static final Item f_42412_ = new Item(new Item.Properties());
    public static final Item f_42398_ = new Item(new Item.Properties());
    public static final Item f_42522_ = new Item(new Item.Properties());
    public static final Item f_42590_ = new Item(new Item.Properties());
    public static final Item f_42688_ = new Item(new Item.Properties());
    public static final Item f_42716_ = new Item(new Item.Properties().m_41487_(16));
}
