// Stand-in for Alex's Caves' ForsakenEntity: the large blind monster of the Forlorn Hollows.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class ForsakenEntity extends PathfinderMob implements Enemy {
    public ForsakenEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
