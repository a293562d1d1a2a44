/*
 * Finds the sunken cities nearest a command source in the abyssal sea level, then lists them or
 * sends the player to one. The search in cities() stores its result in the static fields found and
 * foundFrom, which list and go both read. The list command can force a new search from the
 * source's current position. The go command always reuses the stored list, even one found from
 * somewhere else. Cities are sorted by squared horizontal distance and capped at MOST.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.compat.structures.SunkenCityGuarantee;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/**
 * Helpers for the sunken-city debug commands.
 *
 * <p>The sunken city's random-spread placement gives one candidate chunk per region. We walk the
 * regions around the command source in rings, check each candidate, and read the structure start
 * out of the chunk (loaded up to the structure-starts status) to get the city's position.</p>
 */
public final class SunkenCities {

    /**
     * One id names both the structure and its structure set in cities(); if either registry lacks
     * it, the search reports an error and returns null.
     */
    private static final ResourceLocation SUNKEN_CITY =
            new ResourceLocation("cataclysm", "sunken_city");

    /** How many cities are kept, nearest first. */
    public static final int MOST = 10;

    /** How many rings of regions we look through before we give up. */
    private static final int RINGS = 16;

    /** The cities found, nearest first, and where they were looked for from. */
    private static List<BlockPos> found;
    /**
     * Set together with found, and only when at least one city was found. Distances printed by
     * list are measured from here, not from where the source stands now.
     */
    private static BlockPos foundFrom;

    private SunkenCities() {}

    /**
     * Returns the number of cities printed, or 0 when the search failed and has already sent its
     * own error. Each distance is the square root of the squared horizontal distance, rounded: an
     * offset of 300 by 400 blocks shows as 500.
     */
    static int list(CommandSourceStack source, boolean rescan) throws CommandSyntaxException {
        List<BlockPos> cities = cities(source, rescan);
        if (cities == null) return 0;

        StringBuilder text = new StringBuilder(
                "Sunken cities nearest " + foundFrom.m_123341_() + ", " + foundFrom.m_123343_() + ":");
        for (int i = 0; i < cities.size(); i++) {
            BlockPos city = cities.get(i);
            text.append("\n ").append(i + 1).append(": ").append(city.m_123344_())
                    .append(" (").append(Math.round(Math.sqrt(horizontal(city, foundFrom)))).append(" blocks)");
        }
        // chosen() may return null, which is printed as none.
        ChunkPos kept = SunkenCityGuarantee.chosen();
        text.append("\n Kept near spawn: ")
                .append(kept == null ? "none" : kept.m_151390_() + ", " + kept.m_151393_());

        source.m_288197_(() -> Component.m_237113_(text.toString()), false);
        return cities.size();
    }

    /**
     * Here which counts from 1, so entry which - 1 is used. A value above the list size is refused
     * with an error and returns 0.
     */
    static int go(CommandSourceStack source, int which) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        List<BlockPos> cities = cities(source, false);
        if (cities == null) return 0;
        if (which > cities.size()) {
            source.m_81352_(Component.m_237113_("Only " + cities.size() + " sunken cities were found"));
            return 0;
        }

        BlockPos city = cities.get(which - 1);
        // The destination is always the abyssal sea level, whatever level the player is in; the
        // 0.5 offsets put the player in the middle of the block column.
        ServerLevel sea = source.m_81377_().m_129880_(PackLevels.ABYSSAL_SEA);
        player.m_143403_(GameType.SPECTATOR); // you can look at it, not meddle with it
        player.m_8999_(sea, city.m_123341_() + 0.5, city.m_123342_(), city.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());

        source.m_288197_(() -> Component.m_237113_("Sunken city " + which + " of " + cities.size()
                + ", at " + city.m_123344_() + " (you are a spectator)"), false);
        return which;
    }

    /** Finds the cities near the command source, cached until a rescan is asked for. */
    private static List<BlockPos> cities(CommandSourceStack source, boolean rescan) {
        // The stored list is returned whenever it exists and no rescan is asked for, even if the
        // source has since moved.
        if (found != null && !rescan) return found;

        ServerLevel sea = source.m_81377_().m_129880_(PackLevels.ABYSSAL_SEA);
        if (sea == null) {
            source.m_81352_(Component.m_237113_("There is no abyssal sea"));
            return null;
        }

        Structure structure = sea.m_9598_().m_175515_(Registries.f_256944_).m_7745_(SUNKEN_CITY);
        StructureSet set = sea.m_9598_().m_175515_(Registries.f_256998_).m_7745_(SUNKEN_CITY);
        // Only a random-spread placement is accepted, because the search below relies on its
        // spacing and its one-candidate-per-region rule.
        if (structure == null || set == null || !(set.f_210004_() instanceof RandomSpreadStructurePlacement spread)) {
            source.m_81352_(Component.m_237113_("The sunken city's placement is not a random spread; cannot look for it"));
            return null;
        }

        BlockPos origin = BlockPos.m_274446_(source.m_81371_());
        ChunkGeneratorStructureState state = sea.m_7726_().m_255415_();
        long seed = state.m_254887_();
        int spacing = spread.m_205003_();
        // Block x shifted right by 4 gives the chunk x, and floorDiv by spacing gives the region
        // index. With spacing 32, chunk -1 falls in region -1, where plain division would give 0.
        int regionX = Math.floorDiv(origin.m_123341_() >> 4, spacing);
        int regionZ = Math.floorDiv(origin.m_123343_() >> 4, spacing);

        ArrayList<BlockPos> cities = new ArrayList<>();
        int enoughAt = -1;
        // Ring r is the square border of regions at distance r; the check below skips the inner
        // regions already visited. Ring 0 is one region, ring 1 is eight, ring 2 is sixteen.
        for (int ring = 0; ring <= RINGS; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    // The candidate chunk comes from the seed and the region's first chunk
                    // coordinates.
                    ChunkPos chunk = spread.m_227008_(seed, (regionX + dx) * spacing, (regionZ + dz) * spacing);
                    if (!spread.m_255071_(state, chunk.f_45578_, chunk.f_45579_)) continue;

                    // The cheap structure check first; only then load the chunk
                    // to read the start, which may still be missing or invalid.
                    if (sea.m_215010_().m_220473_(chunk, structure, false)
                            == StructureCheckResult.START_NOT_PRESENT) continue;
                    // Only now is the chunk loaded, up to the stored status, so that its structure
                    // start can be read.
                    ChunkAccess access = sea.m_46819_(chunk.f_45578_, chunk.f_45579_, ChunkStatus.f_62315_);
                    StructureStart start = sea.m_215010_()
                            .m_220512_(SectionPos.m_175562_(access), structure, access);
                    // Starts that are missing or fail the validity test are not counted.
                    if (start != null && start.m_73603_()) cities.add(start.m_73601_().m_162394_());
                }
            }
            // enoughAt records the first ring where MOST cities were reached. A city in the next
            // ring can still be nearer in blocks, because candidates sit anywhere inside their
            // region. If MOST is never reached, all rings from 0 to RINGS are scanned.
            if (enoughAt < 0 && cities.size() >= MOST) enoughAt = ring;
            // Once enough are found, look one ring further, then stop.
            if (enoughAt >= 0 && ring > enoughAt) break;
        }

        cities.sort(Comparator.comparingDouble(city -> horizontal(city, origin)));
        if (cities.isEmpty()) {
            // The radius given is RINGS * spacing * 16 blocks; with spacing 32 that is 16 * 32 *
            // 16 = 8192.
            source.m_81352_(Component.m_237113_("No sunken cities within " + (RINGS * spacing * 16) + " blocks"));
            return null;
        }

        // Keeps only the nearest MOST cities as an unmodifiable copy. A failed rescan returns
        // before this point, so an earlier result and its origin stay in place.
        found = List.copyOf(cities.subList(0, Math.min(MOST, cities.size())));
        foundFrom = origin;
        return found;
    }

    /**
     * Squared distance over x and z only, with height ignored; it is used both for sorting and,
     * after a square root, for the printed distance.
     */
    private static double horizontal(BlockPos a, BlockPos b) {
        double x = a.m_123341_() - b.m_123341_();
        double z = a.m_123343_() - b.m_123343_();
        return x * x + z * z;
    }
}
