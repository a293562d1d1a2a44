// Stand-in for Minecraft's WitherBoss: the three-headed boss a player builds and summons.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class WitherBoss extends PathfinderMob implements Enemy {
    public WitherBoss(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
}
