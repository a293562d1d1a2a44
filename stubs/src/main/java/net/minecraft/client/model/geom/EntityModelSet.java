// Stand-in for Minecraft's EntityModelSet: baked model roots by layer.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** The game's model set with vanilla's layers the code bakes: the player head, an 8-pixel head cube on a 64 by 64 texture. */
    public static EntityModelSet vanilla() {
        EntityModelSet set = new EntityModelSet();
        MeshDefinition head = new MeshDefinition();
        head.getRoot().addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.f_171404_);
        set.put(ModelLayers.f_171240_, LayerDefinition.create(head, 64, 64));
        return set;
    }

    public void put(ModelLayerLocation layer, LayerDefinition definition) { roots.put(layer, definition); }

    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition definition = roots.get(layer);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + layer);
        return definition.bakeRoot();
    }
}
