// Stand-in for EEEAB's Mobs' EntityNamelessGuardian: the boss guarding the relicron ruins.
package com.eeeab.eeeabsmobs.sever.entity.mob.relicron;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EntityNamelessGuardian extends PathfinderMob implements Enemy {
    public EntityNamelessGuardian(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
