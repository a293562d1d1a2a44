// Stand-in for Minecraft's Raider: a mob that takes part in raids.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public abstract class Raider extends PathfinderMob implements Enemy {
    private Raid raid;
    private int wave;

    protected Raider(EntityType<? extends Raider> type, Level level) { super(type, level); }

    public void m_37851_(Raid raid) { this.raid = raid; }
    public int m_37887_() { return wave; }
    public void m_37842_(int wave) { this.wave = wave; }
}
