// Stand-in for Alex's Caves' MovingMetalBlockEntity: metal blocks pushed about by magnets.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MovingMetalBlockEntity extends AbstractMovingBlockEntity {
    public MovingMetalBlockEntity(EntityType<?> type, Level level) { super(type, level); }
}
