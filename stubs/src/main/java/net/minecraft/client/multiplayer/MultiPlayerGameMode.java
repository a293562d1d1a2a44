// Stand-in for Minecraft's MultiPlayerGameMode: the client's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType type = GameType.SURVIVAL;

    public void m_105279_(GameType type) { this.type = type; }
    public float m_105286_() { return type == GameType.CREATIVE ? 5.0F : 4.5F; }
    public boolean m_105290_() { return type == GameType.CREATIVE; }
}
