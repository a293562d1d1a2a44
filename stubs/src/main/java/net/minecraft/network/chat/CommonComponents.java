// Stand-in for Minecraft's CommonComponents: shared stock components.
package net.minecraft.network.chat;

public final class CommonComponents {
    private CommonComponents() {}

    public static final Component f_237098_ = Component.m_237119_();
    public static final Component f_130655_ = Component.m_237115_("gui.done");
}
