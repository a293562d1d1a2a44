// Stand-in for Alex's Caves' QuarrySmasherRenderer: draws a quarry smasher; drawing does nothing.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class QuarrySmasherRenderer extends EntityRenderer<QuarrySmasherEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("alexscaves", "textures/entity/quarry_smasher.png");

    public QuarrySmasherRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(QuarrySmasherEntity entity) {
        return TEXTURE;
    }
}
