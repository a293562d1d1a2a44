// Stand-in for Minecraft's FireChargeItem: a fire charge.
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Item.Properties properties) { super(properties); }
}
