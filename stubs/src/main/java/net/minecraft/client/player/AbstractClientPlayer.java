// Stand-in for Minecraft's AbstractClientPlayer: a player as seen on the client, with its game mode and skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    /** The game mode the server last reported for this player. */
    public GameType gameMode = GameType.SURVIVAL;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, net.minecraft.core.BlockPos.f_121853_, 0.0F, profile);
    }

    @Override
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    @Override
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    public ResourceLocation m_108560_() {
        return new ResourceLocation("textures/entity/player/wide/steve.png");
    }
}
