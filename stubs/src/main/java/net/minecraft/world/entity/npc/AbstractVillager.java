// Stand-in for Minecraft's AbstractVillager: a villager-like NPC that trades with a player.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends PathfinderMob {
    private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    public void m_7189_(Player player) { this.tradingPlayer = player; }
    public boolean m_35306_() { return tradingPlayer != null; }
}
