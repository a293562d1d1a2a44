/*
 * The spawner item of a smasher variant. Used on a block, it puts the variant's smasher on the
 * face that was clicked, facing the way the player looks, and uses up the item unless the player
 * is in creative mode. The entity type is held as a RegistryObject because the item is built
 * before the entity type registry fires.
 */
package com.lorrato.abyssalascentcore.compat.quarry.variant;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

/** Places a smasher of one variant. */
public class VariantSmasherItem extends Item {

    /** The variant this item places; its smasher is told apart by the entity type alone. */
    private final SmasherVariant variant;
    private final RegistryObject<EntityType<VariantSmasherEntity>> type;

    public VariantSmasherItem(Properties properties, SmasherVariant variant,
                              RegistryObject<EntityType<VariantSmasherEntity>> type) {
        super(properties);
        this.variant = variant;
        this.type = type;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // The client only reports success; the server spawns the smasher and the spawn reaches
        // the client through the entity's own sync.
        if (level.f_46443_) {
            return InteractionResult.m_19078_(true);
        }
        VariantSmasherEntity smasher = type.get().m_20615_(level);
        if (smasher == null) {
            return InteractionResult.FAIL;
        }
        BlockPos at = context.m_8083_().m_121945_(context.m_43719_());
        Player player = context.m_43723_();
        float yaw = player == null ? 0.0F : player.m_146908_();
        smasher.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, yaw, 0.0F);
        level.m_7967_(smasher);
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.m_19078_(false);
    }
}
