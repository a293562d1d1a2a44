// Stand-in for Minecraft's Frog: a frog.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Bare Animal; Minecraft's frog runs brain AI.
 */
public class Frog extends Animal {
    public Frog(EntityType<? extends Frog> type, Level level) { super(type, level); }
}
