// Stand-in for Minecraft's GoalUtils: position checks that movement goals share (the mod only targets it with a mixin).
package net.minecraft.world.entity.ai.util;

public class GoalUtils {
}
