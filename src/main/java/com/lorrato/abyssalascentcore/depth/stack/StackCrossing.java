/*
 * Moves an entity whose height lies outside its dimension's part of the stack into the
 * neighbouring dimension that StackSpace reports, keeping the mapped position and its motion. It
 * also handles the special cases around projectiles and their owners. carry() is the main hop,
 * bringThrower() follows a pearl that is already in another dimension, and below() reads a block
 * state through the stack.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelDeferral;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/**
 * Moves entities across the boundaries of the dimension stack.
 */
public final class StackCrossing {
    private StackCrossing() {}

    /**
     * Warps an entity across the boundary if its position lies past it. Returns true when the entity was
     * handled and needs no other hop.
     */
    public static boolean carry(
            Entity entity) {
        // Client levels, and entities for which m_213877_ holds, are never moved.
        if (!(entity.m_9236_() instanceof ServerLevel level) || entity.m_213877_()) return false;
        if (StackSpace.inside(level, entity.m_20186_())) return false;
        // StackSpace picks both the direction and the target from the entity's y; null means there
        // is no neighbour that way.
        StackSpace.Across way = StackSpace.across(level, entity.m_20186_());
        if (way == null) return false;
        ServerLevel target = level.m_7654_().m_129880_(way.dimension());
        if (target == null) return false;
        // Inside a parallel level tick: defer the crossing.
        if (LevelParallel.own() != null) {
            LevelDeferral.later(() -> carry(entity));
            return true;
        }
        // The destination is computed once, before anything changes, so the owner teleport and the
        // teleporter below use the same point.
        Vec3 there = way.vec(entity.m_20182_());
        Entity owner = entity instanceof Projectile projectile ? projectile.m_19749_() : null;
        // A projectile heading into an unloaded chunk is discarded; a player owner is teleported there instead.
        if (entity instanceof Projectile && !target.m_46749_(BlockPos.m_274446_(there))) {
            if (owner instanceof ServerPlayer player) {
                player.m_8999_(
                        target, there.f_82479_, there.f_82480_, there.f_82481_, player.m_146908_(), player.m_146909_());
                player.m_183634_();
            }
            entity.m_146870_();
            return true;
        }
        // Captured before the move and handed back through PortalInfo, so the entity keeps its
        // velocity across the boundary.
        Vec3 motion = entity.m_20184_();
        if (entity.changeDimension(target, new ITeleporter() {
            @Override
            public PortalInfo getPortalInfo(
                    Entity e,
                    ServerLevel destination,
                    Function<ServerLevel, PortalInfo> defaultPortalInfo) {
                return new PortalInfo(there, motion, e.m_146908_(), e.m_146909_());
            }

            @Override
            public Entity placeEntity(
                    Entity e,
                    ServerLevel current,
                    ServerLevel destination,
                    float yaw,
                    Function<Boolean, Entity> reposition) {
                // Passing false to reposition asks for no portal to be made; the position comes
                // from getPortalInfo.
                return reposition.apply(false);
            }

            @Override
            public boolean playTeleportSound(
                    ServerPlayer player,
                    ServerLevel source,
                    ServerLevel destination) {
                // The crossing makes no teleport sound.
                return false;
            }
        }) instanceof Projectile moved && owner != null) {
            // The copy made in the new dimension keeps its owner.
            moved.m_5602_(owner);
        }
        // True is returned whatever changeDimension gave back.
        return true;
    }

    /**
     * Teleports a pearl's thrower into the pearl's dimension when the two are in different dimensions.
     */
    public static void bringThrower(
            Projectile pearl) {
        if (!(pearl.m_9236_() instanceof ServerLevel level) || pearl.m_213877_()) return;
        // Only a player thrower in a different level is moved, and not while m_5803_ holds or
        // while f_8906_.m_6198_() is false.
        if (!(pearl.m_19749_() instanceof ServerPlayer player)
                || player.m_9236_() == level
                || player.m_5803_()
                || !player.f_8906_.m_6198_()) return;
        // The thrower keeps its own yaw and pitch and lands on the pearl's exact position.
        player.m_8999_(
                level, pearl.m_20185_(), pearl.m_20186_(), pearl.m_20189_(), player.m_146908_(), player.m_146909_());
    }

    /**
     * Block state at a position looked up across the stack, with bedrock as the fallback.
     */
    public static BlockState below(
            ServerLevel level,
            BlockPos pos) {
        // The server resolves each dimension key to a level, the second function reads the state
        // there, and bedrock's default state is passed as the fallback.
        return StackSpace.lookUp(
                level,
                pos,
                key -> level.m_7654_().m_129880_(key),
                (lower, floor) -> lower.m_8055_(floor),
                Blocks.f_50752_.m_49966_());
    }
}
