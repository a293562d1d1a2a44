// Stand-in for Fossils and Archeology's AnuBoss: the boss of the Anu lair.
package com.github.teamfossilsarcheology.fossil.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class AnuBoss extends PathfinderMob implements Enemy {
    public AnuBoss(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
