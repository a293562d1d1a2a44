// Stand-in for Minecraft's Axolotl: an axolotl.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Bare Animal; Minecraft's axolotl runs brain AI.
 */
public class Axolotl extends Animal {
    public Axolotl(EntityType<? extends Axolotl> type, Level level) { super(type, level); }
}
