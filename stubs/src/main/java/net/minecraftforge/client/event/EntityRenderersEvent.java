// Stand-in for Forge's EntityRenderersEvent: registering entity renderers, layers and skull models.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.model.SkullModelBase;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        public final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new HashMap<>();
        public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            // Kept only in this event's own map, and a later call for the same type replaces the
            // earlier one. Forge passes the provider to the game's renderer registry instead.
            entityRenderers.put(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }
    }

    /**
     * Renderers can be looked up only by skin name here, while Forge's AddLayers also returns
     * renderers by entity type.
     */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, ? extends LivingEntityRenderer<?, ?>> skins;
        private final EntityModelSet entityModels;

        public AddLayers(Map<String, ? extends LivingEntityRenderer<?, ?>> skins, EntityModelSet entityModels) {
            this.skins = skins;
            this.entityModels = entityModels;
        }

        public Set<String> getSkins() { return skins.keySet(); }

        @SuppressWarnings("unchecked")
        public <R extends LivingEntityRenderer<?, ?>> R getSkin(String skin) { return (R) skins.get(skin); }

        public EntityModelSet getEntityModels() { return entityModels; }
    }

    public static class CreateSkullModels extends EntityRenderersEvent {
        private final Map<SkullBlock.Type, SkullModelBase> skullModels;
        private final EntityModelSet entityModelSet;

        public CreateSkullModels(Map<SkullBlock.Type, SkullModelBase> skullModels, EntityModelSet entityModelSet) {
            this.skullModels = skullModels;
            this.entityModelSet = entityModelSet;
        }

        public EntityModelSet getEntityModelSet() { return entityModelSet; }

        public void registerSkullModel(SkullBlock.Type type, SkullModelBase model) { skullModels.put(type, model); }
    }
}
