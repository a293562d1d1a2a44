// Stand-in for Minecraft's Animal: a breedable creature with love mode.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Animal extends PathfinderMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public boolean m_27593_() { return inLove > 0; }
    public void m_27601_(int ticks) { this.inLove = ticks; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Minecraft counts love down in aiStep, not tick.
        if (inLove > 0) inLove--;
    }
}
