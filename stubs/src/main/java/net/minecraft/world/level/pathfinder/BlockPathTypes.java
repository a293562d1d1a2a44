// Stand-in for Minecraft's BlockPathTypes: how a block counts for path finding.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED(-1.0F), OPEN(0.0F), WALKABLE(0.0F), WATER(8.0F), WATER_BORDER(8.0F), BREACH(4.0F), LAVA(-1.0F), FENCE(-1.0F);

    private final float malus;

    BlockPathTypes(float malus) { this.malus = malus; }

    public float m_77124_() { return malus; }
}
