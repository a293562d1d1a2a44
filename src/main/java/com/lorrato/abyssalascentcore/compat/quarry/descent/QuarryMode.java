/*
 * Declares the quarry's mode constants, the synced data keys registered on QuarrySmasherEntity,
 * and the accessors the entity implements; QuarryLine reads the mode, both line ends and the shift
 * through this interface after casting the entity.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import org.joml.Vector3f;

/**
 * The quarry's mode and indicator line, held in four synced fields on the entity.
 */
public interface QuarryMode {

    /**
     * NORMAL hides the line, EXTENDED draws from the entity to its head part, and every other mode
     * draws the stored ends.
     */
    int NORMAL = 0;
    int EXTENDED = 1;
    int PASS = 2;
    int WORKING = 3;

    EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(QuarrySmasherEntity.class, EntityDataSerializers.f_135028_);
    EntityDataAccessor<Vector3f> LINE_TOP = SynchedEntityData.m_135353_(QuarrySmasherEntity.class, EntityDataSerializers.f_268676_);
    EntityDataAccessor<Vector3f> LINE_BOTTOM = SynchedEntityData.m_135353_(QuarrySmasherEntity.class, EntityDataSerializers.f_268676_);
    /**
     * The shift is subtracted from both stored Y values before QuarryLine clips the line.
     */
    EntityDataAccessor<Float> LINE_SHIFT = SynchedEntityData.m_135353_(QuarrySmasherEntity.class, EntityDataSerializers.f_135029_);

    int aacore$mode();

    void aacore$setMode(int mode);

    /** The upper end of the indicator line. */
    Vector3f aacore$lineTop();

    Vector3f aacore$lineBottom();

    /** How far the stored line ends are shifted down when drawn. */
    float aacore$lineShift();

    boolean aacore$quick();

    void aacore$setQuick(boolean quick);

    void aacore$setLine(Vector3f top, Vector3f bottom, float shift);
}
