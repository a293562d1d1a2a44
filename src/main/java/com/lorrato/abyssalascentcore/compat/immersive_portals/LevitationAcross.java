/*
 * Keeps a per-dimension record, saved with the overworld, of where a levitation block from another
 * mod stands, and lets players fly while horizontally near any recorded block. Place and break
 * events add and remove positions. Chunk loads add blocks found by scanning, and a periodic
 * server-tick sweep drops positions in loaded chunks that no longer hold the block. tickFlight
 * reads that record through near, and uses FLYING to remember which players got flight from it, so
 * only those players lose it again.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import com.lorrato.abyssalascentcore.depth.stack.StackRegistry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LevitationAcross {

    /**
     * Registry id of the block from the other mod; every lookup goes through block().
     */
    private static final ResourceLocation LEVITATION_BLOCK =
            new ResourceLocation("bosses_of_mass_destruction", "levitation_block");

    // How often, in server ticks, the saved set is swept for levitation blocks that no longer exist.
    private static final int CHECK_EVERY = 100;

    // Players whose flight was granted by a nearby levitation block.
    private static final Set<UUID> FLYING = ConcurrentHashMap.newKeySet();

    /**
     * Cached block. It stays null while the registry lookup returns null, and the lookup is then
     * retried on every call.
     */
    private static Block block;
    /**
     * Counts END phases only, because the phase test short-circuits before the increment runs.
     */
    private static int ticks;

    private LevitationAcross() {
    }

    private static Block block() {
        // Looked up lazily, since the block only exists once its mod has registered it.
        if (block == null) {
            block = ForgeRegistries.BLOCKS.getValue(LEVITATION_BLOCK);
        }
        return block;
    }

    private static boolean isLevitationBlock(BlockState state) {
        Block levitation = block();
        // When no block is found nothing matches, so every handler here does nothing.
        return levitation != null && state.m_60713_(levitation);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only server-side levels are tracked; events from any other level are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !isLevitationBlock(event.getPlacedBlock())) {
            return;
        }
        // Known.add ignores a position that is already recorded, so a repeated event marks nothing
        // dirty.
        Known.get(level.m_7654_()).add(level, event.getPos());
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !isLevitationBlock(event.getState())) {
            return;
        }
        // Removing a position that was never recorded changes nothing and marks nothing dirty.
        Known.get(level.m_7654_()).remove(level, event.getPos());
    }

    // Blocks that never raised a place event are found by scanning each chunk as it loads.
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getChunk() instanceof LevelChunk chunk)
                || block() == null) {
            return;
        }
        LevelChunkSection[] sections = chunk.m_7103_();
        for (int s = 0; s < sections.length; s++) {
            LevelChunkSection section = sections[s];
            // Skips empty sections and sections whose contents fail the predicate test, so the
            // 4096-cell scan below runs only where a block may be found.
            if (section.m_188008_() || !section.m_63002_(LevitationAcross::isLevitationBlock)) {
                continue;
            }
            // Shifting left by 4 multiplies by 16, turning the section coordinate into the
            // section's lowest block Y; for example, -4 gives -64.
            int sectionY = chunk.m_151568_(s) << 4;
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        if (isLevitationBlock(section.m_62982_(x, y, z))) {
                            // The world position is the chunk's base X and Z plus the offset
                            // inside the section, with Y taken from the section base.
                            Known.get(level.m_7654_()).add(level,
                                    new BlockPos(chunk.m_7697_().m_45604_() + x, sectionY + y,
                                            chunk.m_7697_().m_45605_() + z));
                        }
                    }
                }
            }
        }
    }

    // Drops recorded positions that no longer hold a levitation block. Only points whose chunk is
    // actually loaded are checked, so the sweep never loads chunks itself.
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once every CHECK_EVERY END phases; for example, with 100 it runs on the 100th,
        // 200th, and so on.
        if (event.phase != TickEvent.Phase.END || ++ticks % CHECK_EVERY != 0) {
            return;
        }
        MinecraftServer server = event.getServer();
        Known known = Known.get(server);
        boolean changed = false;
        Iterator<Known.Entry> it = known.entries.iterator();
        while (it.hasNext()) {
            Known.Entry entry = it.next();
            // If the server no longer has a stored dimension, the lookup yields null and that
            // dimension's entries are kept.
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, entry.dimension()));
            // Entries are removed only when their level exists, their chunk is loaded and the
            // block there is gone; everything else stays for a later sweep.
            if (level != null && level.m_46805_(entry.pos()) && !isLevitationBlock(level.m_8055_(entry.pos()))) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            // Marks the data dirty only when something was removed, so that it is written on the
            // next save.
            known.m_77762_();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // FLYING is static, so it is emptied here to keep a later server in the same process from
        // starting with stale players.
        FLYING.clear();
    }

    /**
     * Lets a player fly while within {@code radius} of a levitation block, and takes that ability
     * away again once they leave, unless they are in creative or spectator mode.
     */
    public static void tickFlight(ServerPlayer player, double radius) {
        boolean near = near(player, radius);

        if (!near) {
            // remove returns true only for players this code granted flight to, and creative or
            // spectator players keep their flight.
            if (FLYING.remove(player.m_20148_()) && !player.m_7500_() && !player.m_5833_()) {
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                // Sends the changed abilities to the client so that it matches the server.
                player.f_8906_.m_9829_(new ClientboundPlayerAbilitiesPacket(player.m_150110_()));
            }
            return;
        }
        // Only a player who cannot already fly is recorded and sent a packet; add is true only on
        // entry.
        if (!player.m_150110_().f_35936_ && FLYING.add(player.m_20148_())) {
            player.m_150110_().f_35936_ = true;
            player.f_8906_.m_9829_(new ClientboundPlayerAbilitiesPacket(player.m_150110_()));
        }
    }

    /**
     * Whether the player is horizontally within {@code radius} of a known levitation block. Blocks in
     * the player's own dimension count, and, when that dimension is part of the stack, so do blocks
     * in any other stacked dimension.
     */
    private static boolean near(ServerPlayer player, double radius) {
        Known known = Known.get(player.f_8924_);
        // With no recorded blocks, no player is near.
        if (known.entries.isEmpty()) {
            return false;
        }

        ResourceLocation here = player.m_9236_().m_46472_().m_135782_();
        boolean inStack = inStack(player.f_8924_, here);
        double x = player.m_20185_();
        double z = player.m_20189_();

        for (Known.Entry entry : known.entries) {
            // Skips an entry unless it is in the player's dimension, or unless both the player's
            // dimension and the entry's dimension are stack layers.
            if (!entry.dimension().equals(here)
                    && !(inStack && inStack(player.f_8924_, entry.dimension()))) {
                continue;
            }
            BlockPos pos = entry.pos();
            // Compares X and Z only, so height is ignored. The block spans pos to pos+1, widened
            // by radius on each side; for a block at x=10 with radius 3, x from 7 to 14 counts.
            if (x >= pos.m_123341_() - radius && x <= pos.m_123341_() + 1 + radius
                    && z >= pos.m_123343_() - radius && z <= pos.m_123343_() + 1 + radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the layers StackRegistry reports for this server and compares each layer's dimension
     * by equality.
     */
    private static boolean inStack(MinecraftServer server, ResourceLocation dimension) {
        for (StackRegistry.Layer layer : StackRegistry.layers(server)) {
            if (layer.dimension().equals(dimension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The known levitation block positions, per dimension, saved with the overworld.
     */
    private static final class Known extends SavedData {

        /**
         * Name under which the data is stored in the overworld's data storage.
         */
        private static final String NAME = "abyssal_ascent_levitation_blocks";

        final Set<Entry> entries = new HashSet<>();

        /**
         * Returns the stored instance. It is loaded through load on first use, or created empty
         * when nothing is saved.
         */
        static Known get(MinecraftServer server) {
            return server.m_129783_().m_8895_()
                    .m_164861_(Known::load, Known::new, NAME);
        }

        void add(ServerLevel level, BlockPos pos) {
            // Entry is a record, so equal dimension and position count as a duplicate and are not
            // marked dirty again.
            if (entries.add(new Entry(level.m_46472_().m_135782_(), pos.m_7949_()))) {
                m_77762_();
            }
        }

        void remove(ServerLevel level, BlockPos pos) {
            if (entries.remove(new Entry(level.m_46472_().m_135782_(), pos.m_7949_()))) {
                m_77762_();
            }
        }

        static Known load(CompoundTag tag) {
            Known known = new Known();
            // Reads the "blocks" list as compound tags, the NBT type with id 10.
            for (Tag element : tag.m_128437_("blocks", 10)) {
                CompoundTag entry = (CompoundTag) element;
                ResourceLocation dimension = ResourceLocation.m_135820_(entry.m_128461_("dimension"));
                // Skips entries whose dimension string does not parse.
                if (dimension != null) {
                    known.entries.add(new Entry(dimension, BlockPos.m_122022_(entry.m_128454_("pos"))));
                }
            }
            return known;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (Entry entry : entries) {
                CompoundTag one = new CompoundTag();
                one.m_128359_("dimension", entry.dimension().toString());
                one.m_128356_("pos", entry.pos().m_121878_());
                list.add(one);
            }
            tag.m_128365_("blocks", list);
            return tag;
        }

        /**
         * Value-based equality lets the HashSet hold each dimension and position pair once.
         */
        record Entry(ResourceLocation dimension, BlockPos pos) {
        }
    }
}
