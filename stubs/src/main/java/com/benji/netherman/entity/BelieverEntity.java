// Stand-in for Cult of Azazel's BelieverEntity: a cultist that serves Azazel.
package com.benji.netherman.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class BelieverEntity extends PathfinderMob implements Enemy {
    public BelieverEntity(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
}
