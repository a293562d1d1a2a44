/*
 * Carries out on the server an attack or interaction that a client aimed at an entity in a level
 * other than the player's. act resolves the level from the sent dimension id and the entity from
 * its numeric id. It then maps the entity's box centre into the player's level through the stack's
 * space and acts only if that point is within entity reach plus SLACK. Each failed check drops the
 * request silently.
 */
package com.lorrato.abyssalascentcore.depth.across;

import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

/**
 * The server's half of acting on an entity seen through a portal.
 */
public final class EntityAcross {

    /** Extra reach allowed beyond the player's own entity reach. */
    private static final double SLACK = 3.0;

    private EntityAcross() {}

    /** Acts on the entity the client aimed at. {@code action} 0 attacks; anything else interacts, trying each hand in turn. */
    public static void act(ServerPlayer player, ResourceLocation dimension, int entityId, int action) {
        if (player.m_5833_() || !player.m_6084_()) {
            return;
        }
        // A dimension id naming no loaded level gives null, and the request ends below.
        ServerLevel level =
                player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension));
        if (level == null || level == player.m_9236_()) {
            // In the player's own dimension vanilla's reach already governs it.
            return;
        }
        Entity entity = level.m_6815_(entityId);
        // The id may be stale by the time the request is handled, and a player cannot target
        // themselves.
        if (entity == null || !entity.m_6084_() || entity == player) {
            return;
        }
        // The centre of the entity's box is what gets measured. A null means it has no position in
        // the player's level, so nothing happens.
        Vec3 seen = StackSpace.seenFrom(level, entity.m_20191_().m_82399_(), player.m_9236_());
        if (seen == null) {
            return;
        }
        // Compared squared: an entity reach of 3 gives a limit of 6 blocks, so a squared distance
        // of up to 36 passes.
        double reach = player.getEntityReach() + SLACK;
        if (player.m_146892_().m_82557_(seen) > reach * reach) {
            return;
        }
        if (action == 0) {
            // Items, experience orbs and arrows are not attacked.
            if (entity instanceof ItemEntity
                    || entity instanceof ExperienceOrb
                    || entity instanceof AbstractArrow) {
                return;
            }
            player.m_5706_(entity);
            player.m_9243_();
            return;
        }
        // Hands are tried in enum order, main hand before off hand. The first result that passes
        // the outer check ends the loop, and the inner check decides whether that hand swings.
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = player.m_36157_(entity, hand);
            if (result.m_19077_()) {
                if (result.m_19080_()) {
                    player.m_21011_(hand, true);
                }
                return;
            }
        }
    }
}
