// Stand-in for Minecraft's LivingEntityRenderer: draws a living entity's model and layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /**
     * Layers added here are kept but never drawn, since render stays empty; Minecraft's living
     * renderer draws the model and each layer.
     */
    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlay) {
        return net.minecraft.client.renderer.texture.OverlayTexture.m_118093_(
                net.minecraft.client.renderer.texture.OverlayTexture.m_118088_(whiteOverlay), entity.f_20916_ > 0 ? 3 : 10);
    }

    @Override
    public M m_7200_() { return f_115290_; }
}
