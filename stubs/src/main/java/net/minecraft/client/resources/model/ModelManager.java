// Stand-in for Minecraft's ModelManager: baked models by location.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    public final Map<ResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ResourceLocation location) { return models.get(location); }
}
