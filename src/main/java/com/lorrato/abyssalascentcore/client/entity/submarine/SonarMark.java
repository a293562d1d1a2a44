/*
 * Records what the sonar found at one traced block: the ping tick, which stays mutable after
 * construction, plus the plant flag, state and shape boxes it was built with.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** What the sonar found at one block: when the ping reached it, whether it is a plant, its
 *  state and its shape boxes. */
final class SonarMark {
    long from;
    final boolean plant;
    final BlockState state;
    final List<AABB> boxes;
    final boolean full; /* the shape is exactly the unit cube */

    SonarMark(long from, boolean plant, BlockState state, List<AABB> boxes) {
        this.from = from;
        this.plant = plant;
        this.state = state;
        this.boxes = boxes;
        // True only for a single box equal to the unit cube; several boxes that together fill the
        // cube still count as not full.
        full = boxes.size() == 1 && boxes.get(0).equals(Shapes.UNIT);
    }

    static final class Shapes {
        static final AABB UNIT = new AABB(0, 0, 0, 1, 1, 1);
    }
}
