// Stand-in for Alex's Caves' UnderzealotEntity: a burrowing cultist mob that follows a pack leader and carries victims.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class UnderzealotEntity extends PathfinderMob implements Enemy {
    public int sacrificeCooldown;
    private UnderzealotEntity packLeader;

    public UnderzealotEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public void setPackLeader(UnderzealotEntity leader) { packLeader = leader; }
    public boolean isPackFollower() { return packLeader != null; }

    /** Carrying means something rides on it. */
    public boolean isCarrying() { return !m_20197_().isEmpty(); }
}
