/*
 * Handles right-clicks on the cataclysm altar of abyss made with an abyssal sacrifice in hand, and
 * decides whether the default interaction may go ahead. If at least FRAME_LEAST frame-tagged
 * blocks stand around the altar, the click is cancelled with a dormant message and a quest hook.
 * Otherwise the click proceeds and the altar position and game time are stored in ENRAGED_ALTARS.
 * onJoin later matches a newly spawned leviathan against those entries by time and distance,
 * removes the matching entry and passes the leviathan to EnragedLeviathan.enrage.
 */
package com.lorrato.abyssalascentcore.pack.abyss;

import com.lorrato.abyssalascentcore.pack.rules.QuestHooks;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LeviathanAltar {
    private static final ResourceLocation ALTAR =
            new ResourceLocation("cataclysm", "altar_of_abyss");
    private static final ResourceLocation SACRIFICE =
            new ResourceLocation("cataclysm", "abyssal_sacrifice");
    private static final ResourceLocation LEVIATHAN =
            new ResourceLocation("cataclysm", "the_leviathan");

    public static final String ENRAGED_TAG = "abyssal_ascent_enraged";

    /**
     * Frame search box: FRAME_ACROSS blocks each way on x and z, FRAME_BELOW below and FRAME_ABOVE
     * above the altar. FRAME_LEAST tagged blocks inside it are enough to keep the altar dormant.
     */
    private static final int FRAME_LEAST = 16;
    private static final int FRAME_ACROSS = 40;
    private static final int FRAME_BELOW = 8;
    private static final int FRAME_ABOVE = 64;

    /**
     * A spawning leviathan is enraged only within ENRAGED_REACH blocks of a recorded altar and
     * within ENRAGED_WITHIN game ticks of the click. The tick check works in either direction
     * because the difference is taken as an absolute value.
     */
    private static final double ENRAGED_REACH = 96;
    private static final long ENRAGED_WITHIN = 1200;

    /**
     * Maps the altar position, packed into a long, to the game time of the allowed click. onUse
     * writes it on the server side and onJoin drains it.
     */
    private static final Map<Long, Long> ENRAGED_ALTARS = new ConcurrentHashMap<>();

    private LeviathanAltar() {}

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        // Only a right-click on the altar block, made without sneaking and while holding the
        // sacrifice item, is handled; anything else passes through untouched.
        if (!ALTAR.equals(ForgeRegistries.BLOCKS.getKey(level.m_8055_(event.getPos()).m_60734_()))
                || event.getEntity().m_6144_()
                || !SACRIFICE.equals(ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_()))) {
            return;
        }
        // The altar's block entity must be a container with slot 0 empty, and no built conduit may
        // be near the block centre. An occupied slot or a nearby conduit leaves the click to its
        // default handling.
        if (!(level.m_7702_(event.getPos()) instanceof Container altar)
                || !altar.m_8020_(0).m_41619_()
                || AbyssConduits.nearBuilt(level, Vec3.m_82512_(event.getPos()))) {
            return;
        }

        // With no frame around, the click is not cancelled, so the default interaction proceeds.
        // On the server the altar is also remembered, so a leviathan that spawns near it soon
        // after can be enraged in onJoin.
        if (frameGone(level, event.getPos())) {
            if (!level.f_46443_) {
                ENRAGED_ALTARS.put(event.getPos().m_121878_(), level.m_46467_());
            }
            return;
        }

        // A standing frame makes the altar dormant. Cancelling with SUCCESS stops the default
        // interaction on both sides, while the message and quest hook run only on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!level.f_46443_) {
            event.getEntity().m_5661_(
                    Component.m_237115_("message.abyssalascentcore.altar.dormant")
                            .m_130940_(ChatFormatting.RED), true);
            if (event.getEntity() instanceof ServerPlayer player) {
                QuestHooks.happened(player, "attempt_summon_leviathan");
            }
        }
    }

    // True unless enough frame blocks are found in the box around the altar.
    private static boolean frameGone(Level level, BlockPos altar) {
        // Counting stops at FRAME_LEAST, so the scan ends early once enough frame blocks have been
        // seen.
        int depth = 0;
        int bottom = altar.m_123342_() - FRAME_BELOW;
        int top = altar.m_123342_() + FRAME_ABOVE;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Chunk coordinates come from shifting the box edges right by 4. For an altar at x = 100
        // the x range is 60>>4 = 3 to 140>>4 = 8. Edge chunks stick out of the box, so each hit is
        // checked against FRAME_ACROSS again below.
        for (int cx = (altar.m_123341_() - FRAME_ACROSS) >> 4; cx <= (altar.m_123341_() + FRAME_ACROSS) >> 4; cx++) {
            for (int cz = (altar.m_123343_() - FRAME_ACROSS) >> 4; cz <= (altar.m_123343_() + FRAME_ACROSS) >> 4; cz++) {
                // Chunks not already loaded at full status are skipped rather than loaded, so
                // frame blocks in unloaded chunks count as missing.
                if (!(level.m_6522_(cx, cz, ChunkStatus.f_62326_, false) instanceof LevelChunk chunk)) {
                    continue;
                }
                LevelChunkSection[] sections = chunk.m_7103_();
                for (int section = 0; section < sections.length; section++) {
                    LevelChunkSection slice = sections[section];
                    int sliceBase = chunk.m_151568_(section) << 4;
                    // Skips a section before the per-block loop if it lies wholly above or below
                    // the y window, holds only air, or has a palette that cannot contain a frame
                    // block.
                    if (sliceBase + 15 < bottom || sliceBase > top
                            || slice.m_188008_()
                            || !slice.m_63002_(state -> state.m_204336_(AbyssConduits.FRAME))) {
                        continue;
                    }
                    // Local y is clamped to the part of the section inside the window. For
                    // example, bottom 56 in a section based at 48 starts at y = 8.
                    for (int y = Math.max(0, bottom - sliceBase); y <= Math.min(15, top - sliceBase); y++) {
                        for (int x = 0; x < 16; x++) {
                            for (int z = 0; z < 16; z++) {
                                if (slice.m_62982_(x, y, z).m_204336_(AbyssConduits.FRAME)) {
                                    pos.m_122178_((cx << 4) + x, sliceBase + y, (cz << 4) + z);
                                    if (Math.abs(pos.m_123341_() - altar.m_123341_()) <= FRAME_ACROSS
                                            && Math.abs(pos.m_123343_() - altar.m_123343_()) <= FRAME_ACROSS
                                            && ++depth >= FRAME_LEAST) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only new spawns on the server are considered; entities loaded from disk never use up an
        // altar entry.
        if (event.getLevel().m_5776_() || event.loadedFromDisk() || ENRAGED_ALTARS.isEmpty()) {
            return;
        }
        Entity entity = event.getEntity();
        if (!LEVIATHAN.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()))) {
            return;
        }
        long now = event.getLevel().m_46467_();
        Iterator<Map.Entry<Long, Long>> it = ENRAGED_ALTARS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Long> altar = it.next();
            // Entries older than ENRAGED_WITHIN are dropped as they are met, so the map is pruned
            // only when a leviathan spawns.
            if (Math.abs(now - altar.getValue()) > ENRAGED_WITHIN) {
                it.remove();
                continue;
            }
            if (entity.m_20238_(Vec3.m_82512_(BlockPos.m_122022_(altar.getKey()))) > ENRAGED_REACH * ENRAGED_REACH) {
                continue;
            }
            // The first altar in reach is removed and the method returns. One spawn is therefore
            // enraged at most once, and each click enrages at most one leviathan.
            it.remove();
            if (entity instanceof LivingEntity leviathan) {
                EnragedLeviathan.enrage(leviathan);
            }
            return;
        }
    }
}
