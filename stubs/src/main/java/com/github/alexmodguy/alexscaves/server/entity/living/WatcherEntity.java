// Stand-in for Alex's Caves' WatcherEntity: a shadowy monster of the Forlorn Hollows.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class WatcherEntity extends PathfinderMob implements Enemy {
    public WatcherEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
