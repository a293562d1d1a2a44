// Stand-in for the species classes of Fossils and Archeology's land and flying creatures: each a Prehistoric with a hunger meter up to MAX_HUNGER.
package com.github.teamfossilsarcheology.fossil.entity.prehistoric.base;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class PrehistoricCreature extends Prehistoric {
    /** The stand-in gives every species the same meter. */
    public static final int MAX_HUNGER = 100;

    public PrehistoricCreature(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public int getMaxHunger() {
        return MAX_HUNGER;
    }
}
