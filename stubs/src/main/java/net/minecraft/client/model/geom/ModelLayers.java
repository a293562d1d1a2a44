// Stand-in for Minecraft's ModelLayers: the built-in model layer names the mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171240_ = new ModelLayerLocation(new ResourceLocation("player_head"), "main");
}
