/*
 * Finds the nearest start among one or more structure ids and then either draws a particle line
 * toward it with a sound, or hands it to SonarTrail together with a networked bell call. nearest
 * tries each id through nearestOf. That method searches placement cells ring by ring for
 * structures with a random spread placement and falls back to the game's own search for all
 * others. pointSonar can move the target onto a structure piece read from an asynchronously loaded
 * chunk. The static CELLS, PIECES and LOADING maps are shared across all players and levels, and
 * CELLS and PIECES are only ever added to.
 */
package com.lorrato.abyssalascentcore.items.tracker;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shows the player a trail of particles heading towards a structure, or a
 * point anywhere, and plays a sound. If the structure can't be found, a
 * failure message naming the item is shown instead.
 *
 * Searches over randomly spread structures are cached per placement cell.
 */
public final class StructureTrail {
    /** How far the game's own search looks, in chunks. */
    private static final int SEARCH_CHUNKS = 64;

    /** How many rings of placement cells around the player are searched. */
    private static final int MAX_CELL_RINGS = 8;

    /** Number of particles in a trail. */
    private static final int TRAIL_POINTS = 14;
    /**
     * Particles are one block apart, so a trail reaches from 1 to 14 blocks ahead of the eyes.
     */
    private static final double TRAIL_STEP = 1.0;

    /** Other players within this many blocks also hear the call. */
    private static final double LISTENER_RADIUS = 10.0;

    /** Played when no structure is found. */
    private static final ResourceLocation FAIL_SOUND =
            new ResourceLocation("traveloptics", "extinction_finish");

    /** Resolved piece position per structure position found by the search. */
    private static final Map<BlockPos, BlockPos> PIECES = new ConcurrentHashMap<>();

    /** Near positions with a piece load already in flight. */
    private static final Set<BlockPos> LOADING = ConcurrentHashMap.newKeySet();

    /** Where a search lands, per grid cell. Empty means none was found. */
    private static final Map<CellKey, Optional<BlockPos>> CELLS =
            new ConcurrentHashMap<>();

    private StructureTrail() {
    }

    /**
     * Points the trail at the nearest of the structure ids, draws it in
     * particles, and plays the sound.
     *
     * @return false if no structure was found, after reporting the failure.
     */
    public static boolean point(
            ServerPlayer player,
            ItemStack item,
            ResourceLocation particle,
            ResourceLocation sound,
            float soundVolume,
            String... structureIds
    ) {
        ServerLevel level = player.m_284548_();
        // Distances are measured from the player's block position, not from the eyes.
        BlockPos target = nearest(level, player.m_20183_(), structureIds);

        if (target == null) {
            fail(player, item);
            return false;
        }

        // A flat trail is used here, so it shows only the horizontal heading toward the centre of
        // the target block.
        spawnTrail(level, player, Vec3.m_82512_(target), particle, true);
        play(player, sound, soundVolume);

        return true;
    }

    /**
     * Points one sonar sweep at the nearest of the structure ids. With a
     * piece marker, the target is moved to the matching structure piece once
     * that piece has been read.
     *
     * @return false if no structure was found, after reporting the failure.
     */
    public static boolean pointSonar(
            ServerPlayer player,
            ItemStack item,
            ResourceLocation sound,
            float soundVolume,
            String pieceMarker,
            String... structureIds
    ) {
        BlockPos target =
                nearest(player.m_284548_(), player.m_20183_(), structureIds);

        if (target == null) {
            fail(player, item);
            return false;
        }

        // Without a marker, the structure start found by nearest is used as the target.
        if (pieceMarker != null) {
            // Until the chunk has been read, pieceOf returns the start position, so the piece is
            // reached only on a later call.
            target =
                    pieceOf(
                            player.m_284548_(),
                            target,
                            structureIds,
                            pieceMarker
                    );
        }

        pointSonarAt(player, target, sound, soundVolume);
        return true;
    }

    /**
     * Starts the sonar sweep toward the target and sends the call sound to
     * the player and to other players nearby.
     */
    public static void pointSonarAt(
            ServerPlayer player,
            BlockPos target,
            ResourceLocation sound,
            float soundVolume
    ) {
        // SonarTrail.start may draw nothing when the target is at the eyes, but the call below is
        // still sent.
        SonarTrail.start(
                player,
                target
        );

        // An unregistered sound id means no listener is sent anything.
        if (ForgeRegistries.SOUND_EVENTS.containsKey(sound)) {
            for (
                    ServerPlayer listener : player
                    .m_284548_()
                    .m_6907_()
            ) {
                // The user always gets the call. Others get it only within 10 blocks, compared as
                // squared distance against 100.
                if (
                        listener != player &&
                                listener.m_20280_(player) > LISTENER_RADIUS * LISTENER_RADIUS
                ) {
                    continue;
                }

                AbyssalNetwork.sendBellCall(
                        listener,
                        target,
                        sound
                );
            }
        }
    }

    /** Draws a trail toward a point rather than a structure. */
    public static void pointAt(
            ServerPlayer player,
            Vec3 target,
            ResourceLocation particle,
            ResourceLocation sound,
            float soundVolume
    ) {
        // Unlike point, the trail keeps the height difference to the target.
        spawnTrail(
                player.m_284548_(),
                player,
                target,
                particle,
                false
        );
        play(
                player,
                sound,
                soundVolume
        );
    }

    /**
     * Shows a red message with the item's name as its argument, then plays FAIL_SOUND at full
     * volume.
     */
    private static void fail(ServerPlayer player, ItemStack item) {
        player.m_5661_(
                Component
                        .m_237110_("tooltip.abyssal_ascent.dormant", item.m_41786_())
                        .m_130940_(ChatFormatting.RED),
                true
        );
        play(
                player,
                FAIL_SOUND,
                1.0F
        );
    }

    private static void play(
            ServerPlayer player,
            ResourceLocation sound,
            float soundVolume
    ) {
        // An unregistered id returns null here, and the method stays silent.
        SoundEvent event =
                ForgeRegistries.SOUND_EVENTS.getValue(sound);

        if (event != null) {
            // With a null first argument, the sound is played for everyone in range at the
            // player's block position, the player included.
            player.m_284548_().m_5594_(
                    null,
                    player.m_20183_(),
                    event,
                    SoundSource.PLAYERS,
                    soundVolume,
                    1.0F
            );
        }
    }

    /**
     * Keyed by the structure start position. A read that found no matching piece stores that same
     * position, so it is never read again. While a load is in flight, later calls get the start
     * position back.
     */
    private static BlockPos pieceOf(
            ServerLevel level,
            BlockPos near,
            String[] structureIds,
            String marker
    ) {
        BlockPos known = PIECES.get(near);
        if (known != null) return known;

        /* Only one chunk load per position at a time. */
        if (!LOADING.add(near)) return near;

        // Requests the chunk that holds near, taking block coordinates shifted right by 4 (x 100
        // gives chunk 6), and lets it be loaded or generated.
        level
                .m_7726_()
                .m_8431_(
                        near.m_123341_() >> 4,
                        near.m_123343_() >> 4,
                        ChunkStatus.f_62315_,
                        true
                )
                /* The piece is read on the server thread. */
                .thenAcceptAsync(
                        result ->
                                result.left().ifPresent(
                        chunk ->
                                PIECES.put(
                                        near,
                                        readPiece(
                                                level,
                                                chunk,
                                                near,
                                                structureIds,
                                                marker
                                        )
                                )
                ),
                        level.m_7654_()
                )
                .whenComplete((done, fault) -> LOADING.remove(near));

        return near; /* the piece is used once it has been read */
    }

    /**
     * Reads the structure starts in the chunk and returns the centre of the
     * last piece whose element matches the marker, or the given position.
     */
    private static BlockPos readPiece(
            ServerLevel level,
            ChunkAccess chunk,
            BlockPos near,
            String[] structureIds,
            String marker
    ) {
        Registry<Structure> registry =
                level
                        .m_9598_()
                        .m_175515_(Registries.f_256944_);
        // If no piece matches, the given position is returned unchanged.
        BlockPos found = near;

        for (String id : structureIds) {
            // An id with no registered structure is skipped.
            Structure structure = registry.m_7745_(new ResourceLocation(id));
            // Reads the start of this structure recorded for the chunk's section position, so only
            // starts stored in that one chunk are seen.
            StructureStart start = structure == null ?
                    null :
                    level
                            .m_215010_()
                            .m_220512_(
                                    SectionPos.m_175562_(chunk),
                                    structure,
                                    chunk
                            );

            // A missing start, or one for which start.m_73603_() is false, adds nothing.
            if (start == null || !start.m_73603_()) {
                continue;
            }

            // Later matches overwrite earlier ones, both within a start and across ids, so the
            // last match wins.
            for (StructurePiece piece : start.m_73602_()) {
                if (
                        piece instanceof PoolElementStructurePiece pooled &&
                        pooled.m_209918_().toString().contains(marker)
                ) {
                    found = pooled.m_73547_().m_162394_();
                }
            }
        }

        return found;
    }

    /** The nearest start among several ids, all measured from the same place. */
    private static BlockPos nearest(
            ServerLevel level,
            BlockPos from,
            String[] structureIds
    ) {
        Registry<Structure> registry =
                level
                        .m_9598_()
                        .m_175515_(Registries.f_256944_);
        // Empty ids, or ids that all fail, leave best as null, which callers report as a failure.
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (String id : structureIds) {
            Optional<Holder.Reference<Structure>> holder =
                    registry.m_203636_(
                            ResourceKey.m_135785_(
                                    Registries.f_256944_,
                                    new ResourceLocation(id)
                            )
                    );

            // Ids that do not name a registered structure are skipped silently.
            if (holder.isEmpty()) {
                continue;
            }

            BlockPos found =
                    nearestOf(
                            level,
                            holder.get(),
                            from
                    );
            if (found == null) {
                continue;
            }

            // Squared distances are compared, which gives the same order as plain distances. On a
            // tie the earlier id is kept.
            double distance = found.m_123331_(from);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = found;
            }
        }

        return best;
    }

    /** The game's own structure search around a position. */
    private static BlockPos gameSearch(
            ServerLevel level,
            Holder<Structure> holder,
            BlockPos from,
            int rings
    ) {
        // The last argument is false, so structures that have already been found are not skipped.
        // The radius is 64 for a full search and 0 for a single cell.
        var found =
                level
                        .m_7726_()
                        .m_8481_()
                        .m_223037_(
                                level,
                                HolderSet
                                        .m_205809_(
                                                holder
                                        ),
                                from,
                                rings,
                                false
                        );

        // The search returns a pair, and only its position is kept.
        return found == null ? null : found.getFirst();
    }

    /** The random spread placement of the structure, or null if it has none. */
    private static RandomSpreadStructurePlacement spreadOf(
            ServerLevel level,
            Holder<Structure> holder
    ) {
        // Only the first random spread placement counts. Structures placed any other way get null
        // and use the game's search.
        for (
                StructurePlacement placement : level
                .m_7726_()
                .m_255415_()
                .m_255260_(
                        holder
                )
        ) {
            if (
                    placement instanceof RandomSpreadStructurePlacement spread
            ) {
                return spread;
            }
        }

        return null;
    }

    /** The start nearest this place, or null if the search came up empty. */
    private static BlockPos nearestOf(
            ServerLevel level,
            Holder<Structure> holder,
            BlockPos from
    ) {
        RandomSpreadStructurePlacement spread =
                spreadOf(
                        level,
                        holder
                );
        if (spread == null) {
            return gameSearch(
                    level,
                    holder,
                    from,
                    SEARCH_CHUNKS
            );
        }

        // Spacing is counted in chunks, so one cell is spacing times 16 blocks wide; a spacing of
        // 20 gives 320 blocks.
        int spacing = spread.m_205003_();
        double cellBlocks = spacing * 16.0;
        int chunkX = from.m_123341_() >> 4;
        int chunkZ = from.m_123343_() >> 4;

        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        /* Placement cells are searched ring by ring outward. */
        for (
                int ring = 0; ring <= MAX_CELL_RINGS; ring++
        ) {
            for (
                    int dx = -ring; dx <= ring; dx++
            ) {
                for (
                        int dz = -ring; dz <= ring; dz++
                ) {
                    // Only cells on the edge of each square ring are visited: 1 cell for ring 0, 8
                    // for ring 1, 16 for ring 2, and 289 in all up to ring 8.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }

                    // Offsets are whole spacings from the player's chunk, so each step lands in
                    // its own cell index once floorDiv is applied in startInCell.
                    BlockPos found =
                            startInCell(
                                    level,
                                    holder,
                                    spacing,
                                    chunkX + dx * spacing,
                                    chunkZ + dz * spacing
                            );
                    if (found == null) {
                        continue;
                    }

                    double distance = found.m_123331_(from);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = found;
                    }
                }
            }

            /* Stop once the best start lies within the distance this ring covers. */
            double covered = ring * cellBlocks;
            // Both sides are squared. Ring 0 covers 0, so it stops only at a start at the player's
            // own position. With a spacing of 20, a start within 320 blocks stops the loop after
            // ring 1.
            if (best != null && bestDistance <= covered * covered) {
                return best;
            }
        }

        // Only when no start was found in any of the 8 rings is the full 64-chunk search run.
        return best != null ?
                best :
                gameSearch(
                        level,
                        holder,
                        from,
                        SEARCH_CHUNKS
                );
    }

    /**
     * The start found by the game's own search from the centre of the given
     * chunk, cached per placement cell.
     */
    private static BlockPos startInCell(
            ServerLevel level,
            Holder<Structure> holder,
            int spacing,
            int chunkX,
            int chunkZ
    ) {
        // floorDiv rounds negative chunks down: chunk -1 with spacing 20 is cell -1, not 0. The
        // structure part is null when the holder has no key.
        CellKey key = new CellKey(
                level.m_46472_().m_135782_(),
                holder.m_203543_().map(ResourceKey::m_135782_).orElse(null),
                Math.floorDiv(
                        chunkX,
                        spacing
                ),
                Math.floorDiv(
                        chunkZ,
                        spacing
                )
        );

        // The Optional is cached even when empty, so a cell with no start is never searched again.
        // The search runs from the chunk centre at y 0 with radius 0.
        return CELLS
                .computeIfAbsent(
                        key,
                        ignored ->
                                Optional.ofNullable(
                        gameSearch(
                                level,
                                holder,
                                new BlockPos(chunkX * 16 + 8, 0, chunkZ * 16 + 8),
                                0
                        )
                ))
                .orElse(null);
    }

    /**
     * Draws particles from the player's eyes toward the target. A flat trail
     * ignores the height difference.
     */
    private static void spawnTrail(
            ServerLevel level,
            ServerPlayer player,
            Vec3 target,
            ResourceLocation particle,
            boolean flat
    ) {
        // A particle id that is missing or not a SimpleParticleType draws nothing.
        if (
                !(ForgeRegistries.PARTICLE_TYPES.getValue(particle)
                    instanceof SimpleParticleType type)
        ) {
            return;
        }

        Vec3 start = player.m_146892_();
        Vec3 direction =
                new Vec3(
                        target.f_82479_ - start.f_82479_,
                        flat ? 0.0 : target.f_82480_ - start.f_82480_,
                        target.f_82481_ - start.f_82481_
                );

        // Returns when the target is within about 0.01 blocks of the eyes, because no direction
        // can be normalised.
        if (direction.m_82556_() < 1.0E-4) {
            return;
        }

        direction = direction.m_82541_();

        for (
                int i = 1; i <= TRAIL_POINTS; i++
        ) {
            // Each point is lowered 0.4 blocks below the eye line.
            Vec3 at =
                    start
                    .m_82549_(
                            direction.m_82490_(i * TRAIL_STEP)
                    )
                    .m_82520_(0, -0.4, 0);
            // One particle is shown at each point with zero spread and zero speed, and only the
            // user is sent it.
            level.m_8624_(
                    player,
                    type,
                    true,
                    at.f_82479_,
                    at.f_82480_,
                    at.f_82481_,
                    1,
                    0,
                    0,
                    0,
                    0
            );
        }
    }

    /** Key of a cached placement cell. */
    private record CellKey(
            ResourceLocation dimension,
            ResourceLocation structure,
            int cellX,
            int cellZ
    ) {
    }
}
