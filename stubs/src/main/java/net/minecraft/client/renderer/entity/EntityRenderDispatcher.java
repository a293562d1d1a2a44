// Stand-in for Minecraft's EntityRenderDispatcher: entity renderers by type; drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private boolean shouldRenderShadow = true;

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public void m_114468_(boolean renderShadow) { this.shouldRenderShadow = renderShadow; }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        // Only the entity's own renderer runs, and a type with none is skipped; Minecraft also
        // draws shadow, fire and hitboxes.
        if (renderer != null) renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }
}
