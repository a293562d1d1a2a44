// Stand-in for Forge's EntityEvent: an event about one entity.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    /** Posted when an entity's size is worked out; listeners may change the size and eye height. */
    public static class Size extends EntityEvent {
        private final Pose pose;
        private final EntityDimensions oldSize;
        private EntityDimensions newSize;
        private final float oldEyeHeight;
        private float newEyeHeight;

        public Size(Entity entity, Pose pose, EntityDimensions oldSize, EntityDimensions newSize, float oldEyeHeight, float newEyeHeight) {
            super(entity);
            this.pose = pose;
            this.oldSize = oldSize;
            this.newSize = newSize;
            this.oldEyeHeight = oldEyeHeight;
            this.newEyeHeight = newEyeHeight;
        }

        public Pose getPose() { return pose; }

        public EntityDimensions getOldSize() { return oldSize; }

        public EntityDimensions getNewSize() { return newSize; }

        public void setNewSize(EntityDimensions size) { setNewSize(size, false); }

        /** Sets the size; with updateEyeHeight the eye height becomes 85% of the new height. */
        public void setNewSize(EntityDimensions size, boolean updateEyeHeight) {
            this.newSize = size;
            if (updateEyeHeight) this.newEyeHeight = size.f_20378_ * 0.85F;
        }

        public float getOldEyeHeight() { return oldEyeHeight; }

        public float getNewEyeHeight() { return newEyeHeight; }

        public void setNewEyeHeight(float eyeHeight) { this.newEyeHeight = eyeHeight; }
    }
}
