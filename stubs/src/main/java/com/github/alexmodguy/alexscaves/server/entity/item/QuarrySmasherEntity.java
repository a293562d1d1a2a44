// Stand-in for Alex's Caves' QuarrySmasherEntity: the hanging smasher a quarry drives to break blocks.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class QuarrySmasherEntity extends Entity {
    public QuarrySmasherHeadEntity headPart;
    public AABB lastMiningArea;
    private BlockPos quarryPos;
    private BlockPos targetPos;
    private boolean slamming;
    private float headGroundProgress;
    private float prevHeadGroundProgress;

    public QuarrySmasherEntity(EntityType<?> type, Level level) {
        super(type, level);
        headPart = new QuarrySmasherHeadEntity(this);
    }

    public BlockPos getQuarryPos() { return quarryPos; }
    public void setQuarryPos(BlockPos pos) { quarryPos = pos; }
    public BlockPos getTargetPos() { return targetPos; }
    public void setTargetPos(BlockPos pos) { targetPos = pos; }
    public void setSlamming(boolean slamming) { this.slamming = slamming; }

    /** A smasher with no quarry to work for, or no block to go for, does nothing. */
    public boolean isInactive() {
        return quarryPos == null || targetPos == null;
    }

    /**
     * Nothing in this stub ever assigns either progress field, so this always returns 0 and the
     * head never reads as lowered.
     */
    public float getHeadGroundProgress(float partialTick) {
        return prevHeadGroundProgress + (headGroundProgress - prevHeadGroundProgress) * partialTick;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        quarryPos = tag.m_128441_("QuarryPos") ? BlockPos.m_122022_(tag.m_128454_("QuarryPos")) : null;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (quarryPos != null) tag.m_128356_("QuarryPos", quarryPos.m_121878_());
    }
}
