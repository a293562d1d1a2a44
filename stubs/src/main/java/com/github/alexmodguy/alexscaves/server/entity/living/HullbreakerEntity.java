// Stand-in for Alex's Caves' HullbreakerEntity: the giant deep-sea predator and how interested it is in prey.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.Level;

public class HullbreakerEntity extends WaterAnimal {
    private int interestLevel;

    public HullbreakerEntity(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }

    public int getInterestLevel() { return interestLevel; }
    public void setInterestLevel(int level) { interestLevel = Math.max(0, level); }
}
