// Stand-in for Forge's PlayMessages: the play-phase packets Forge adds (the spawn packet of modded entities).
package net.minecraftforge.network;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class PlayMessages {
    /** The packet that makes a modded entity appear on a client: its network id, uuid and position. */
    public static class SpawnEntity {
        private final Entity entity;
        private final int entityId;
        private final UUID uuid;
        private final double posX;
        private final double posY;
        private final double posZ;

        public SpawnEntity(Entity e) {
            this.entity = e;
            this.entityId = e.m_19879_();
            this.uuid = e.m_20148_();
            this.posX = e.m_20185_();
            this.posY = e.m_20186_();
            this.posZ = e.m_20189_();
        }

        public Entity getEntity() { return entity; }

        public int getEntityId() { return entityId; }

        public UUID getUuid() { return uuid; }

        public double getPosX() { return posX; }

        public double getPosY() { return posY; }

        public double getPosZ() { return posZ; }
    }
}
