/*
 * A quarry smasher of one of the variants in SmasherVariants. It is Alex's Caves' smasher under an
 * entity type of our own; SmasherVariants.of reads the variant back from that type, and the
 * smasher mixins apply the variant's pace, reach and liquid handling from there.
 */
package com.lorrato.abyssalascentcore.compat.quarry.variant;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A variant quarry smasher: the stock smasher, told apart by its entity type. */
public class VariantSmasherEntity extends QuarrySmasherEntity {

    public VariantSmasherEntity(EntityType<VariantSmasherEntity> type, Level level) {
        super(type, level);
    }
}
