// Stand-in for Myths of the Sea's bake kujira: a large ghostly whale that swims the deep.
package com.cerbon.myths_of_the_sea.entity.custom.bake_kujira;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.Level;

public class BakeKujiraEntity extends WaterAnimal {
    public BakeKujiraEntity(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }
}
