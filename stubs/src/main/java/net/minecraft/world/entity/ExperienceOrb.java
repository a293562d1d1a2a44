// Stand-in for Minecraft's ExperienceOrb: an orb holding experience points.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { }
    /**
     * Saves nothing; vanilla writes Value, Age, Health.
     */
    @Override protected void m_7380_(CompoundTag tag) { }
}
