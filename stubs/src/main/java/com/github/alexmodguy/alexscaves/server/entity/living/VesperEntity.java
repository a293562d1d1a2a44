// Stand-in for Alex's Caves' VesperEntity: a bat-like cave monster of the Forlorn Hollows.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class VesperEntity extends PathfinderMob implements Enemy {
    public VesperEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
