// Stand-in for Iron's Spellbooks' TargetEntityCastData: cast data naming the entity a spell aims at.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastData;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;

public class TargetEntityCastData implements ICastData {
    private final UUID targetUUID;
    private final LivingEntity target;

    public TargetEntityCastData(LivingEntity target) {
        this.target = target;
        this.targetUUID = target.m_20148_();
    }

    public UUID getTargetUUID() {
        return targetUUID;
    }

    public LivingEntity getTarget() {
        return target;
    }

    @Override
    public void reset() {
    }
}
