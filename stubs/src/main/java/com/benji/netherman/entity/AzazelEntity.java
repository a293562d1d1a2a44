// Stand-in for Cult of Azazel's AzazelEntity: a boss that sleeps until its aggro is triggered, with a synced attack state and timer.
package com.benji.netherman.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class AzazelEntity extends PathfinderMob implements Enemy {
    public static final EntityDataAccessor<Boolean> IS_AGGRO = SynchedEntityData.m_135353_(AzazelEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Integer> ATTACK_STATE = SynchedEntityData.m_135353_(AzazelEntity.class, EntityDataSerializers.f_135028_);

    private int attackTimer;

    public AzazelEntity(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(IS_AGGRO, false);
        f_19804_.m_135372_(ATTACK_STATE, 0);
    }

    private void triggerAggro() { f_19804_.m_135381_(IS_AGGRO, true); }

    public int getAttackTimer() { return attackTimer; }
}
