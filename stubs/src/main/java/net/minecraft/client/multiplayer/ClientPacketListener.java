// Stand-in for Minecraft's ClientPacketListener: the client's connection; sent packets are kept in a list.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    public final List<Packet<?>> sent = new ArrayList<>();
    private final net.minecraft.core.RegistryAccess registryAccess;
    private final net.minecraft.world.flag.FeatureFlagSet enabledFeatures;

    public ClientPacketListener(net.minecraft.core.RegistryAccess registryAccess, net.minecraft.world.flag.FeatureFlagSet enabledFeatures) {
        this.registryAccess = registryAccess;
        this.enabledFeatures = enabledFeatures;
    }

    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();

    public net.minecraft.world.item.crafting.RecipeManager m_105141_() { return recipeManager; }
    public net.minecraft.core.RegistryAccess m_105152_() { return registryAccess; }
    public net.minecraft.world.flag.FeatureFlagSet m_247016_() { return enabledFeatures; }

    /**
     * Minecraft sends the packet to the server; this stub only appends it to sent.
     */
    public void m_104955_(Packet<?> packet) { sent.add(packet); }
}
