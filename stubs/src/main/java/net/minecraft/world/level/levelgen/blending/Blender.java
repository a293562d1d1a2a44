// Stand-in for Minecraft's Blender: blends new terrain into old chunks (none here).
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    protected Blender() {}

    public static Blender m_190153_() { return EMPTY; }
}
