// Stand-in for Myths of the Sea's HippocampusEntity: a rideable sea horse, a horse of the water.
package com.cerbon.myths_of_the_sea.entity.custom.hippocampus;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.Level;

public class HippocampusEntity extends AbstractHorse {
    public HippocampusEntity(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }
}
