// Stand-in for Alex's Caves' SubmarineEntity: a rideable submarine with lights, hull damage and rust.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SubmarineEntity extends Entity {
    private boolean lightsOn;
    private int damageLevel;
    private int oxidizationLevel;
    private float acceleration;
    private int dangerAlertTicks;

    public SubmarineEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Warns the submarine the entity rides in, if any, that danger is near. */
    public static void alertSubmarineMountOf(LivingEntity entity) {
        // Nothing here reads or counts down the alert ticks, so the warning has no effect in this
        // stub.
        if (entity.m_20202_() instanceof SubmarineEntity submarine) submarine.dangerAlertTicks = 20;
    }

    public boolean areLightsOn() { return lightsOn; }
    public void setLightsOn(boolean on) { lightsOn = on; }
    public int getDamageLevel() { return damageLevel; }
    public void setDamageLevel(int level) { damageLevel = Math.max(0, Math.min(4, level)); }
    public int getOxidizationLevel() { return oxidizationLevel; }
    public void setOxidizationLevel(int level) { oxidizationLevel = Math.max(0, Math.min(3, level)); }
    public float getAcceleration() { return acceleration; }
    public void setAcceleration(float acceleration) { this.acceleration = acceleration; }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        lightsOn = tag.m_128471_("LightsOn");
        damageLevel = tag.m_128451_("DamageLevel");
        oxidizationLevel = tag.m_128451_("OxidizationLevel");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128379_("LightsOn", lightsOn);
        tag.m_128405_("DamageLevel", damageLevel);
        tag.m_128405_("OxidizationLevel", oxidizationLevel);
    }
}
