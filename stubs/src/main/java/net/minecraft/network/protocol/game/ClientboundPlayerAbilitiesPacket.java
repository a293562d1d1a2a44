// Stand-in for Minecraft's ClientboundPlayerAbilitiesPacket: a player's abilities (flying, speeds...).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

public class ClientboundPlayerAbilitiesPacket implements Packet<PacketListener> {
    /**
     * Only the four flags are kept; Minecraft's packet also carries flying and walking speeds.
     */
    private final boolean invulnerable, isFlying, canFly, instabuild;

    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
        this.invulnerable = abilities.f_35934_;
        this.isFlying = abilities.f_35935_;
        this.canFly = abilities.f_35936_;
        this.instabuild = abilities.f_35937_;
    }

    public boolean m_132800_() { return invulnerable; }
    public boolean m_132801_() { return isFlying; }
    public boolean m_132802_() { return canFly; }
    public boolean m_132803_() { return instabuild; }
}
