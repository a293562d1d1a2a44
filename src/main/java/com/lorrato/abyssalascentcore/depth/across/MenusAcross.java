/*
 * Ties container menus opened across a portal to the block that opened them, so their validity can
 * later be measured through the portal. A lowest-priority right-click handler records, per player,
 * the clicked level, position, block and server tick. The open handler consumes that record and
 * keeps it only if the menu opened within OPEN_WINDOW ticks, on a level other than the player's
 * own. stillValid is then given vanilla's answer and can only turn a false into a true.
 */
package com.lorrato.abyssalascentcore.depth.across;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import qouteall.imm_ptl.core.block_manipulation.BlockManipulationServer;

/**
 * The menus a player opened on a block in another dimension, across a portal.
 *
 * <p>Each right-click on a block is remembered briefly; a menu opened right after it, on a block in
 * another dimension than the player's, is tied to that block. When vanilla judges such a menu no
 * longer valid, {@link #stillValid} keeps it open while the block is loaded, unchanged and within
 * reach through a portal.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class MenusAcross {

    /**
     * A squared reach of 8 blocks, the same figure AcrossReach uses for menus.
     */
    private static final double REACH_SQUARED = 64.0;

    /** Ticks: enough for an open to follow the right-click, short enough not to match another. */
    private static final long OPEN_WINDOW = 2;

    /** Block tags whose members count as the same block when the menu is checked again. */
    private static final List<TagKey<Block>> SAME_FAMILY = List.of(BlockTags.f_13033_);

    /**
     * Holds one pending click per player. A newer click replaces an older one, and opening a menu
     * or logging out removes it.
     */
    private static final Map<UUID, Click> CLICKS = new ConcurrentHashMap<>();
    /**
     * Weak keys let a menu that nothing else holds be collected along with its entry. The map is
     * wrapped for use from more than one thread.
     */
    private static final Map<AbstractContainerMenu, Opened> OPENED =
            Collections.synchronizedMap(new WeakHashMap<>());

    private MenusAcross() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // When the portal library redirects this interaction into another level, that level is
            // the one actually clicked; otherwise the event's own level is used.
            Level level = redirected();
            if (level == null) {
                level = event.getLevel();
            }
            // The block is recorded as it stood at click time, so stillValid can catch a later
            // change. The tick stamp is checked against OPEN_WINDOW when a menu opens.
            CLICKS.put(
                    player.m_20148_(),
                    new Click(
                            new Opened(
                                    level,
                                    event.getPos().m_7949_(),
                                    level.m_8055_(event.getPos()).m_60734_()),
                            player.f_8924_.m_129921_()));
        }
    }

    @SubscribeEvent
    public static void onOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The click is removed whether or not it matches, so one click ties at most one menu. A
        // click at tick 100 and an open at tick 103 give 3 > 2, so the menu is not remembered.
        Click click = CLICKS.remove(player.m_20148_());
        if (click == null
                || player.f_8924_.m_129921_() - click.at() > OPEN_WINDOW
                || click.block().level() == player.m_9236_()) {
            // Only a menu opened from across a portal needs remembering.
            return;
        }
        OPENED.put(event.getContainer(), click.block());
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        CLICKS.remove(event.getEntity().m_20148_());
    }

    /**
     * A menu's validity, widened by one answer: the reach measured through portals, against the
     * block the menu was opened on and nothing else.
     */
    public static boolean stillValid(AbstractContainerMenu menu, Player player, boolean valid) {
        // A menu vanilla already accepts is not checked further, so this only ever widens
        // vanilla's answer.
        if (valid) {
            return true;
        }
        Opened opened = OPENED.get(menu);
        // A menu with no record, or one whose block is now in the player's own level, keeps
        // vanilla's false.
        if (opened == null || opened.level() == player.m_9236_()) {
            return false;
        }
        // An unloaded position or a replaced block fails the menu before any reach is measured.
        if (!opened.level().m_46749_(opened.pos())
                || !sameBlock(opened.block(), opened.level().m_8055_(opened.pos()).m_60734_())) {
            return false;
        }
        // within gives null for the player's own level. That case is excluded above, and
        // TRUE.equals would treat null as false anyway.
        return Boolean.TRUE.equals(
                AcrossReach.within(
                        player, opened.level(), Vec3.m_82512_(opened.pos()), REACH_SQUARED));
    }

    /**
     * Identical blocks match. Otherwise both blocks must carry one of the SAME_FAMILY tags.
     */
    private static boolean sameBlock(Block was, Block now) {
        if (was == now) {
            return true;
        }
        for (TagKey<Block> family : SAME_FAMILY) {
            if (was.m_49966_().m_204336_(family) && now.m_49966_().m_204336_(family)) {
                return true;
            }
        }
        return false;
    }

    private static ServerLevel redirected() {
        try {
            // Any runtime or linkage failure of the portal library gives null, so the click falls
            // back to the event's level.
            return (ServerLevel) BlockManipulationServer.SERVER_PLAYER_INTERACTION_REDIRECT.get();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    private record Click(Opened block, long at) {}

    private record Opened(Level level, BlockPos pos, Block block) {}
}
