// Stand-in for Minecraft's ContainerListener: told when a SimpleContainer changes.
package net.minecraft.world;

public interface ContainerListener {
    void m_5757_(Container container);
}
