/*
 * Chooses a single Sunken City placement chunk per world and serves it to world generation. On
 * server start it loads or creates saved data in the Abyssal Sea level; a world not yet decided
 * computes the nearest valid placement to the overworld spawn if the overworld game time is still
 * zero, then records the decision either way. The chunk is held in a static field cleared on
 * server stop, and isGuaranteed compares generator chunks against it.
 */
package com.lorrato.abyssalascentcore.compat.structures;

import com.lorrato.abyssalascentcore.util.PackLevels;
import com.lorrato.abyssalascentcore.worldgen.sea.AbyssalSea;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Picks, once per world, the Sunken City placement chunk in the Abyssal Sea
 * nearest the overworld spawn, and saves the choice.
 */
public final class SunkenCityGuarantee {

    private static final ResourceLocation SUNKEN_CITY =
            new ResourceLocation("cataclysm", "sunken_city");

    /** How far from the spawn, in blocks, the city may be found. */
    private static final int RANGE = 2800;

    /**
     * How many placement regions to look at in each direction around the
     * spawn's own region.
     */
    private static final int SQUARES = 2;

    /**
     * Volatile because it is written at server start and stop while isGuaranteed reads it without
     * locking; null means no city is guaranteed.
     */
    private static volatile ChunkPos guaranteed;

    private SunkenCityGuarantee() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        ServerLevel sea = server.m_129880_(PackLevels.ABYSSAL_SEA);
        // Without an Abyssal Sea level nothing is loaded and the field keeps its current value,
        // null after a stop.
        if (sea == null) {
            return;
        }
        Saved saved = sea.m_8895_().m_164861_(Saved::load, Saved::new,
                Saved.NAME);
        if (!saved.decided) {
            // A game time above zero means the world has already run, so an old world opened for
            // the first time is marked decided with no chunk.
            if (server.m_129783_().m_46467_() == 0) {
                saved.chunk = nearest(sea, server.m_129783_().m_220360_());
            }
            // Only a fresh world picks a city, and the choice is made once
            // either way.
            saved.decided = true;
            saved.m_77762_();
        }
        guaranteed = saved.chunk;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        guaranteed = null;
    }

    /**
     * The valid Sunken City placement chunk nearest the spawn within
     * {@link #RANGE}, or {@code null}.
     */
    private static ChunkPos nearest(ServerLevel sea, BlockPos spawn) {
        StructureSet set = sea.m_9598_().m_175515_(Registries.f_256998_).m_7745_(SUNKEN_CITY);
        // Only random spread placement is handled, since the search below relies on its spacing
        // grid.
        if (set == null || !(set.f_210004_() instanceof RandomSpreadStructurePlacement spread)) {
            return null;
        }

        ChunkGeneratorStructureState state = sea.m_7726_().m_255415_();
        long seed = state.m_254887_();
        int spacing = spread.m_205003_();
        // Chunk coordinates are divided into regions with floorDiv so negatives round down: with
        // spacing 20, chunk -3 is in region -1, whose first chunk is -20.
        int regionX = Math.floorDiv(spawn.m_123341_() >> 4, spacing);
        int regionZ = Math.floorDiv(spawn.m_123343_() >> 4, spacing);

        ChunkPos best = null;
        double bestDistance = RANGE * (double) RANGE;
        // Looks at a 5 by 5 block of regions centred on the spawn's, taking each region's
        // candidate chunk and skipping those the placement rejects for this seed.
        for (int x = -SQUARES; x <= SQUARES; x++) {
            for (int z = -SQUARES; z <= SQUARES; z++) {
                ChunkPos chunk = spread.m_227008_(seed,
                        (regionX + x) * spacing, (regionZ + z) * spacing);
                if (!spread.m_255071_(state, chunk.f_45578_, chunk.f_45579_)) {
                    continue;
                }
                // Squared distance from the chunk's middle block to the spawn, compared against
                // RANGE squared, 7,840,000, so only candidates closer than 2800 blocks count and
                // the nearest wins.
                double distance = Math.pow(chunk.m_151390_() - spawn.m_123341_(), 2)
                        + Math.pow(chunk.m_151393_() - spawn.m_123343_(), 2);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = chunk;
                }
            }
        }
        return best;
    }

    /** The chunk chosen for this world's city, or none. */
    public static ChunkPos chosen() {
        return guaranteed;
    }

    /** Whether this is the chosen chunk, in the Abyssal Sea's generator. */
    public static boolean isGuaranteed(ChunkGenerator generator, ChunkPos chunk) {
        ChunkPos at = guaranteed;
        return at != null && at.equals(chunk) && AbyssalSea.isGenerator(generator);
    }

    /**
     * Whether this chunk is the one chosen for this world's city,
     * and the structure is Cataclysm's Sunken City.
     */
    public static boolean isGuaranteed(RegistryAccess registries, Structure structure,
                                       ChunkGenerator generator, ChunkPos chunk) {
        // The chunk and generator test comes first, so the structure registry is only consulted on
        // the chosen chunk.
        return isGuaranteed(generator, chunk)
                && SUNKEN_CITY.equals(registries.m_175515_(Registries.f_256944_).m_7981_(structure));
    }

    /** Whether the choice was made, and the chunk chosen if any. */
    private static final class Saved extends SavedData {

        private static final String NAME = "abyssalascentcore_sunken_city_guarantee";

        private boolean decided;
        private ChunkPos chunk;

        private static Saved load(CompoundTag tag) {
            Saved saved = new Saved();
            if (tag.m_128441_("Chunk")) {
                saved.chunk = new ChunkPos(tag.m_128454_("Chunk"));
            }
            // A saved chunk without the flag still counts as decided.
            saved.decided = tag.m_128471_("Decided") || saved.chunk != null;
            return saved;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Decided is always written, so a world that chose no chunk is not searched again
            // after reload.
            tag.m_128379_("Decided", decided);
            if (chunk != null) {
                tag.m_128356_("Chunk", chunk.m_45588_());
            }
            return tag;
        }
    }
}
