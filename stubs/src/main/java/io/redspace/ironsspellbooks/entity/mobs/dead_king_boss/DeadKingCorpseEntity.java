// Stand-in for Iron's Spellbooks' DeadKingCorpseEntity: the Dead King lying dormant until something wakes him.
package io.redspace.ironsspellbooks.entity.mobs.dead_king_boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class DeadKingCorpseEntity extends PathfinderMob {
    private boolean triggered;

    public DeadKingCorpseEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public boolean triggered() { return triggered; }

    public void trigger() { triggered = true; }
}
