// Stand-in for Minecraft's PlayerRenderer: draws players.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * No layers are added here; Minecraft's player renderer adds armour, held item and cape
     * layers.
     */
    public PlayerRenderer(EntityRendererProvider.Context context, PlayerModel<AbstractClientPlayer> model) {
        super(context, model, 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) { return player.m_108560_(); }
}
