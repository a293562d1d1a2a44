// Stand-in for Minecraft's SkullModelBase: a skull model turned by yaw and pitch.
package net.minecraft.client.model;

public abstract class SkullModelBase {
    public abstract void m_6251_(float animation, float yaw, float pitch);
}
