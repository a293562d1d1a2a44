// Stand-in for Alex's Caves' DinosaurEntity: a tameable prehistoric creature of the primordial caves.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class DinosaurEntity extends TamableAnimal {
    public DinosaurEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }
}
