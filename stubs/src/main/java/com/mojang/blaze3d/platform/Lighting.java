// Stand-in for Mojang's Lighting: GUI and level light directions, which do nothing here.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_84931_() {}
    public static void m_166384_() {}
}
