// Stand-in for Minecraft's Enchantments: the vanilla enchantments the mod names (ids come from the registries).
package net.minecraft.world.item.enchantment;

public class Enchantments {
    public static final Enchantment f_44962_ = new Enchantment(1);
}
