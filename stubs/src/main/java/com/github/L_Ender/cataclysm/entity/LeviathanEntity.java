// Stand-in for Cataclysm's Leviathan: the boss the altar of abyss summons.
package com.github.L_Ender.cataclysm.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class LeviathanEntity extends PathfinderMob implements Enemy {
    public LeviathanEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
