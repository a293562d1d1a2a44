// Stand-in for Minecraft's JigsawJunction: where two jigsaw pieces meet.
package net.minecraft.world.level.levelgen.structure.pools;

/**
 * The fields are stored but have no getters or serialization here, unlike Minecraft's junction.
 */
public class JigsawJunction {
    private final int sourceX;
    private final int sourceGroundY;
    private final int sourceZ;
    private final int deltaY;
    private final StructureTemplatePool.Projection destProjection;

    public JigsawJunction(int sourceX, int sourceGroundY, int sourceZ, int deltaY, StructureTemplatePool.Projection destProjection) {
        this.sourceX = sourceX;
        this.sourceGroundY = sourceGroundY;
        this.sourceZ = sourceZ;
        this.deltaY = deltaY;
        this.destProjection = destProjection;
    }

}
