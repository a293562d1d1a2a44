// Stand-in for Fossil's Prehistoric: a tameable prehistoric creature with a hunger meter up to its maximum.
package com.github.teamfossilsarcheology.fossil.entity.prehistoric.base;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public abstract class Prehistoric extends TamableAnimal {
    private int hunger;

    protected Prehistoric(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public abstract int getMaxHunger();

    public int getHunger() { return hunger; }

    public void setHunger(int hunger) { this.hunger = Math.max(0, Math.min(hunger, getMaxHunger())); }
}
