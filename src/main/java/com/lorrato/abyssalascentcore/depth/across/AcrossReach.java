/*
 * Decides whether a player may reach a point, or a menu's block, that lies in a level other than
 * their own. within first tries every nearby portal that leads into that level. If none reaches,
 * it maps the point into the player's level through the stack's space and measures plain distance
 * there. menu wraps within for a container access and packs its three answers into an int, because
 * the callback returns one value.
 */
package com.lorrato.abyssalascentcore.depth.across;

import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.IPMcHelper;

/**
 * Reach for a block held in another dimension than the player's, measured through a portal or
 * through the stack's space, which vanilla refuses for being in another dimension no matter how
 * close it looks.
 */
public final class AcrossReach {

    private static final double PORTAL_SEARCH = 32.0;
    /**
     * Squared, so 64.0 is a reach of 8 blocks, compared with squared distances without taking a
     * root.
     */
    private static final double MENU_REACH_SQUARED = 64.0;

    private AcrossReach() {}

    /**
     * Whether a point held in another dimension is close enough through a portal. {@code null} when
     * the point is in the player's own dimension, so the caller keeps theirs.
     */
    public static Boolean within(
            Player player, Level level, Vec3 pos, double reachSquared) {
        if (level == player.m_9236_()) {
            return null;
        }
        try {
            Vec3 at = player.m_20182_();
            // The player's position is carried through each portal and compared on the far side,
            // where the limit grows with the scale squared. With a scale of 2 and reachSquared 64,
            // a squared distance of up to 256 (16 blocks) still counts.
            boolean through =
                    IPMcHelper.getNearbyPortals(player, PORTAL_SEARCH)
                            .anyMatch(
                                    portal ->
                                            portal.dimensionTo == level.m_46472_()
                                                    && portal.transformPoint(at).m_82557_(pos)
                                                            <= reachSquared
                                                                    * portal.getScale()
                                                                    * portal.getScale());
            if (through) {
                return true;
            }
        } catch (RuntimeException | LinkageError e) {
            // fall through: an absent or failing portal API must not break vanilla
        }
        // Reached when no portal matched or the lookup threw. A null from seenFrom counts as out
        // of reach.
        Vec3 seen = StackSpace.seenFrom(level, pos, player.m_9236_());
        return seen != null && player.m_20238_(seen) <= reachSquared;
    }

    /**
     * Decides a menu's reach: vanilla's own answer when the block is in the player's dimension;
     * otherwise this mod's, which also requires the block to still be the given one.
     *
     * @return {@code true}/{@code false} the decision, {@code null} when vanilla should decide.
     */
    public static Boolean menu(
            ContainerLevelAccess access, Player player, Block block) {
        // 0 means same dimension, so vanilla decides; 1 means reachable and still the given block;
        // 2 means refused. The default 0 also covers an access with no level or position.
        int across =
                access.m_39299_(
                        (level, pos) -> {
                            Boolean near =
                                    within(player, level, Vec3.m_82512_(pos), MENU_REACH_SQUARED);
                            return near == null
                                    ? 0
                                    : near && level.m_8055_(pos).m_60713_(block) ? 1 : 2;
                        },
                        0);
        return across == 0 ? null : across == 1;
    }
}
