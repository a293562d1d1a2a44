// Stand-in for Alex's Mobs' EntityGiantSquid: a giant squid that can grab and hold its target.
package com.github.alexthe666.alexsmobs.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.Level;

public class EntityGiantSquid extends WaterAnimal {
    private boolean grabbing;

    public EntityGiantSquid(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isGrabbing() {
        return grabbing;
    }

    public void setGrabbing(boolean grabbing) {
        this.grabbing = grabbing;
    }

    /** While grabbing, the held entity is the squid's target. */
    public Entity getGrabbedEntity() {
        return grabbing ? m_5448_() : null;
    }
}
