// Stand-in for Forge's LivingEvent: an event about a living entity (tick, visibility, jump).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingEvent extends EntityEvent {
    private final LivingEntity livingEntity;

    public LivingEvent(LivingEntity entity) {
        super(entity);
        this.livingEntity = entity;
    }

    @Override
    public LivingEntity getEntity() { return livingEntity; }

    /** Posted each tick of a living entity; canceling skips its tick. */
    @Cancelable
    public static class LivingTickEvent extends LivingEvent {
        public LivingTickEvent(LivingEntity entity) { super(entity); }
    }

    /** Posted when a living entity jumps. */
    public static class LivingJumpEvent extends LivingEvent {
        public LivingJumpEvent(LivingEntity entity) { super(entity); }
    }

    /** Posted when another entity's sight of this one is worked out; listeners scale the visibility. */
    public static class LivingVisibilityEvent extends LivingEvent {
        private double visibilityModifier;
        private final Entity lookingEntity;

        public LivingVisibilityEvent(LivingEntity entity, Entity lookingEntity, double originalMultiplier) {
            super(entity);
            this.visibilityModifier = originalMultiplier;
            this.lookingEntity = lookingEntity;
        }

        public void modifyVisibility(double mod) { visibilityModifier *= mod; }

        public double getVisibilityModifier() { return visibilityModifier; }

        public Entity getLookingEntity() { return lookingEntity; }
    }
}
