// Stand-in for Minecraft's Zombie: a hostile undead mob that may break doors.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Zombie extends PathfinderMob implements Enemy {
    private boolean canBreakDoors;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    public boolean m_34330_() { return canBreakDoors; }
    public void m_34336_(boolean canBreakDoors) { this.canBreakDoors = canBreakDoors; }
}
