// Stand-in for Minecraft's MobType: creature groups that enchantments treat differently.
package net.minecraft.world.entity;

public class MobType {
    public static final MobType f_21640_ = new MobType();
}
