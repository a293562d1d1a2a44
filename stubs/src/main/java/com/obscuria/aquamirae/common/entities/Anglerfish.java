// Stand-in for Aquamirae's Anglerfish: a deep-sea fish that hunts what swims near it.
package com.obscuria.aquamirae.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Anglerfish extends WaterAnimal implements Enemy {
    public Anglerfish(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }
}
