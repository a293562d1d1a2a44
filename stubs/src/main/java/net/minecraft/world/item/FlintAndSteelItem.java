// Stand-in for Minecraft's FlintAndSteelItem: flint and steel.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) { super(properties); }
}
