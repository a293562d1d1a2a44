// Stand-in for Fossils and Archeology's PrehistoricSwimming: a prehistoric creature that lives in water.
package com.github.teamfossilsarcheology.fossil.entity.prehistoric.base;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.Level;

public class PrehistoricSwimming extends WaterAnimal {
    public PrehistoricSwimming(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }
}
