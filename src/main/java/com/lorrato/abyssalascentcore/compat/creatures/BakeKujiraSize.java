/*
 * Shrinks the Bake Kujira by scaling its size by SCALE * COLLISION_SCALE and setting a matching
 * eye height, and supplies a block test that treats slabs, stairs and two block tags as solid. is
 * identifies the entity type once by registry id and caches it for every later call, which onSize
 * and the route code rely on.
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shrinks Bake Kujira, sets its eye height and decides which blocks are solid to it.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BakeKujiraSize {

    public static final ResourceLocation BAKE_KUJIRA =
            new ResourceLocation("myths_of_the_sea", "bake_kujira");

    public static final float SCALE = 0.5f;
    public static final float COLLISION_SCALE = SCALE;
    /**
     * EYE_HEIGHT already holds one SCALE and onSize multiplies by SCALE * COLLISION_SCALE again:
     * 1.7 × 0.5 × 0.25 gives an eye height of 0.2125.
     */
    private static final float EYE_HEIGHT = 1.7f * SCALE;

    /**
     * Filled on the first call to is and reused afterwards.
     */
    private static EntityType<?> type;

    private BakeKujiraSize() {}

    /**
     * When the id is not registered, the fallback type is cached instead, and every later check
     * returns false without another registry lookup.
     */
    public static boolean is(Entity entity) {
        EntityType<?> known = type;
        if (known == null) {
            known = ForgeRegistries.ENTITY_TYPES.containsKey(BAKE_KUJIRA)
                    ? ForgeRegistries.ENTITY_TYPES.getValue(BAKE_KUJIRA) : EntityType.f_20510_;
            type = known;
        }
        return known != EntityType.f_20510_ && entity.m_6095_() == known;
    }

    /**
     * Slabs, stairs and the two tags count as solid outright; any other block is decided by its
     * collision shape and a second shape query.
     */
    public static boolean solidToIt(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.m_60734_() instanceof SlabBlock) return true;
        if (state.m_60734_() instanceof StairBlock) return true;
        if (state.m_204336_(BlockTags.f_13031_) || state.m_204336_(BlockTags.f_13030_)) return true;
        return !state.m_60742_(level, pos, CollisionContext.m_82749_()).m_83281_()
                || state.m_60838_(level, pos);
    }

    /**
     * Example: with SCALE 0.5 the factor is 0.25, so a size of 4 by 2 becomes 1 by 0.5.
     */
    @SubscribeEvent
    public static void onSize(EntityEvent.Size event) {
        if (is(event.getEntity())) {
            event.setNewSize(event.getNewSize().m_20388_(SCALE * COLLISION_SCALE), false);
            event.setNewEyeHeight(EYE_HEIGHT * SCALE * COLLISION_SCALE);
        }
    }
}
