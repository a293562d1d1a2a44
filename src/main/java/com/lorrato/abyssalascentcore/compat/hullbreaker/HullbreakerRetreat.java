/*
 * Lists the aacore$ hooks the hullbreaker entity implements. Handlers in this package reach them
 * through instanceof checks to retreat, provoke, calm, lock on, grant grace after a bite, pass
 * stimulus pings and read interest.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public interface HullbreakerRetreat {
    void aacore$retreatFrom(Entity source);
    boolean aacore$isRetreating();

    void aacore$provoke(Player player);

    void aacore$calm();

    void aacore$lockOn(Player player);

    /** The locked target's entity id, or a negative value when there is none. */
    int aacore$lockedOn();

    void aacore$graceAfterBreak(Entity blamed, Entity charger);

    void aacore$ping(Player player, double stimulus);

    int aacore$interest();
}
