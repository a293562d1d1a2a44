// Stand-in for Minecraft's LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;
    public float f_108589_;
    /** How often the player asked to open its vehicle's inventory. */
    public int openInventoryRequests;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.f_108617_ = connection;
    }

    public void m_108628_() { openInventoryRequests++; }
}
