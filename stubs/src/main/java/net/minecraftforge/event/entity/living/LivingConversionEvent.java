// Stand-in for Forge's LivingConversionEvent: posted around a mob turning into another (zombie villager cure, ...).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingConversionEvent extends LivingEvent {
    public LivingConversionEvent(LivingEntity entity) { super(entity); }

    /** Posted after the conversion, with the new entity. */
    public static class Post extends LivingConversionEvent {
        private final LivingEntity outcome;

        public Post(LivingEntity entity, LivingEntity outcome) {
            super(entity);
            this.outcome = outcome;
        }

        public LivingEntity getOutcome() { return outcome; }
    }
}
