// Stand-in for Iron's Spellbooks' DeadKingBoss: the Dead King once awake.
package io.redspace.ironsspellbooks.entity.mobs.dead_king_boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class DeadKingBoss extends PathfinderMob implements Enemy {
    public DeadKingBoss(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
