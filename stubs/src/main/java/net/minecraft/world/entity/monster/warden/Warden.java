// Stand-in for Minecraft's Warden: the blind guardian of the deep dark.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Warden extends PathfinderMob implements Enemy {
    public Warden(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
}
