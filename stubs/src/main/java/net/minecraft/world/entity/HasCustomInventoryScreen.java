// Stand-in for Minecraft's HasCustomInventoryScreen: an entity that opens its own inventory for a player.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;

public interface HasCustomInventoryScreen {
    void m_213583_(Player player);
}
