// Stand-in for Minecraft's Clearable: something whose contents can be emptied.
package net.minecraft.world;

public interface Clearable {
    void m_6211_();

    static void m_18908_(Object maybe) {
        if (maybe instanceof Clearable clearable) clearable.m_6211_();
    }
}
