// Stand-in for Minecraft's MeshDefinition: the root part of a model before baking.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(new CubeListBuilder(), PartPose.f_171404_);

    public PartDefinition getRoot() { return root; }
}
