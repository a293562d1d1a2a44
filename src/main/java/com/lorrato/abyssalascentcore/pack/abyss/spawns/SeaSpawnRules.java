/*
 * Loads the sea_spawns files into one immutable Rules value that readers fetch through `rules()`.
 * Each file decodes through File.CODEC with every field optional. `join` then unions the id lists
 * into sets and merges the maps. It takes each number from the last file in the collection's order
 * that gives it, leaving it 0 when none does. The result replaces the volatile `rules` whole, so a
 * reader never sees half of a reload.
 */
package com.lorrato.abyssalascentcore.pack.abyss.spawns;

import com.lorrato.abyssalascentcore.util.CodecFiles;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

// Where in the abyss sea creatures belong, read from abyssal_ascent/sea_spawns
// files.


public final class SeaSpawnRules {

    /**
     * A plain JSON list of ids, shared by every kind list below.
     */
    private static final Codec<List<ResourceLocation>> IDS = ResourceLocation.f_135803_.listOf();

    /**
     * A JSON object keyed by id strings, with integer values; used for `one_in`.
     */
    private static final Codec<Map<ResourceLocation, Integer>> ID_NUMBERS = Codec.unboundedMap(
            ResourceLocation.f_135803_, Codec.INT);

    private SeaSpawnRules() {
    }

    // The current rules, swapped in whole on every load.

    private static volatile Rules rules = Rules.NONE;

    /**
     * Returns the current snapshot. A caller holding it keeps a consistent view even if a reload
     * swaps in new rules meanwhile.
     */
    public static Rules rules() {
        return rules;
    }

    public static CodecFiles<?> loader() {
        return new CodecFiles<>("abyssal_ascent/sea_spawns", File.CODEC,
                files -> rules = join(files.values()));
    }

    // All files joined: lists unioned, maps merged, and each number taken
    // from the last file that gives one (0 if none does).
    private static Rules join(Collection<File> files) {
        // `putAll` lets a later file replace an earlier file's entry for the same id, so for a key
        // in two files the value from the later file wins.
        Map<ResourceLocation, Integer> oneIn = new HashMap<>();
        Map<ResourceLocation, Crowding> crowding = new HashMap<>();

        for (File file : files) {
            oneIn.putAll(file.oneIn());
            crowding.putAll(file.crowding());
        }

        // Optional numbers from each file go through `last`. Nested groups are reached through
        // their records, which default to empty when a file leaves them out.
        return new Rules(
                ids(files, File::keptOutOfGlowingFields),
                ids(files, File::glowingFieldsPeaceful),
                ids(files, File::wasteland),
                ids(files, f -> f.nearFloor().kinds()), last(files, f -> f.nearFloor().number()),
                ids(files, f -> f.nearTop().kinds()), last(files, f -> f.nearTop().number()),
                ids(files, File::anywhere),
                Map.copyOf(oneIn),
                ids(files, f -> f.deepOnes().kinds()), last(files, f -> f.deepOnes().number()),
                ids(files, f -> f.deeplings().kinds()),
                last(files, f -> f.deeplings().oneIn()),
                last(files, f -> f.deeplings().most()),
                last(files, f -> f.deeplings().radius()),
                Map.copyOf(crowding),
                last(files, f -> f.hullbreaker().wastelandMargin()),
                last(files, f -> f.hullbreaker().playerClearance()),
                last(files, f -> f.hullbreaker().sunkenCityClearance()));
    }

    private static Set<ResourceLocation> ids(Collection<File> files,
            Function<File, List<ResourceLocation>> which) {
        // A union: an id in two files, or twice in one file, appears once. `Set.copyOf` makes the
        // result unmodifiable.
        Set<ResourceLocation> joined = new HashSet<>();
        for (File file : files) {
            joined.addAll(which.apply(file));
        }
        return Set.copyOf(joined);
    }

    private static int last(Collection<File> files, Function<File, Optional<Integer>> which) {
        int value = 0;
        for (File file : files) {
            // A silent file keeps the value so far. If files A, B and C give 5, nothing and 8, the
            // result is 8; with A and B alone it is 5; with none it is 0.
            value = which.apply(file).orElse(value);
        }
        return value;
    }

    // =================================================================
    // The rules, as this machine keeps them.
    // =================================================================

    public record Rules(
            Set<ResourceLocation> keptOutOfGlowingFields,
            Set<ResourceLocation> glowingFieldsPeaceful,
            Set<ResourceLocation> wasteland,
            Set<ResourceLocation> nearFloor, int nearFloorBlocks,
            Set<ResourceLocation> nearTop, int nearTopY,
            Set<ResourceLocation> anywhere,
            Map<ResourceLocation, Integer> oneIn,
            Set<ResourceLocation> deepOnes, int deepOneSpacing,
            Set<ResourceLocation> deeplings,
            int deeplingOneIn, int deeplingMost, int deeplingRadius,
            Map<ResourceLocation, Crowding> crowding,
            int wastelandMargin, int playerClearance, int sunkenCityClearance) {

        /**
         * Built by `join` on no files, so before any load every set and map is empty and every
         * number is 0, the same shape a real load gives.
         */
        static final Rules NONE = join(List.of());

        // Whether a placement rule names this kind.
        public boolean places(ResourceLocation id) {
            // Only the four placement lists count here. `keptOutOfGlowingFields`, `wasteland`,
            // `deepOnes` and `deeplings` do not, nor do the `oneIn` or `crowding` maps.
            return nearFloor.contains(id) || nearTop.contains(id) || anywhere.contains(id)
                    || glowingFieldsPeaceful.contains(id);
        }
    }

    // =================================================================
    // What one file of rules can say.
    // =================================================================

    private record File(
            List<ResourceLocation> keptOutOfGlowingFields,
            List<ResourceLocation> glowingFieldsPeaceful,
            List<ResourceLocation> wasteland,
            Group nearFloor,
            Group nearTop,
            List<ResourceLocation> anywhere,
            Map<ResourceLocation, Integer> oneIn,
            Group deepOnes,
            Deeplings deeplings,
            Map<ResourceLocation, Crowding> crowding,
            Hullbreaker hullbreaker) {

        /**
         * Every field is optional with an empty default, so a file holding `{}` decodes and adds
         * nothing. The three groups differ only in the name of their number: `blocks` for
         * near_floor, `from_y` for near_top and `spacing` for deep_ones.
         */
        static final Codec<File> CODEC = RecordCodecBuilder.create(i -> i.group(
                IDS.optionalFieldOf("kept_out_of_glowing_fields", List.of())
                        .forGetter(File::keptOutOfGlowingFields),
                IDS.optionalFieldOf("glowing_fields_peaceful", List.of())
                        .forGetter(File::glowingFieldsPeaceful),
                IDS.optionalFieldOf("wasteland", List.of())
                        .forGetter(File::wasteland),
                Group.codec("blocks").optionalFieldOf("near_floor", Group.EMPTY)
                        .forGetter(File::nearFloor),
                Group.codec("from_y").optionalFieldOf("near_top", Group.EMPTY)
                        .forGetter(File::nearTop),
                IDS.optionalFieldOf("anywhere", List.of())
                        .forGetter(File::anywhere),
                ID_NUMBERS.optionalFieldOf("one_in", Map.of())
                        .forGetter(File::oneIn),
                Group.codec("spacing").optionalFieldOf("deep_ones", Group.EMPTY)
                        .forGetter(File::deepOnes),
                Deeplings.CODEC.optionalFieldOf("deeplings", Deeplings.EMPTY)
                        .forGetter(File::deeplings),
                Codec.unboundedMap(ResourceLocation.f_135803_, Crowding.CODEC)
                        .optionalFieldOf("crowding", Map.of())
                        .forGetter(File::crowding),
                Hullbreaker.CODEC.optionalFieldOf("hullbreaker", Hullbreaker.EMPTY)
                        .forGetter(File::hullbreaker))
                .apply(i, File::new));
    }

    // The deeplings' kinds and numbers, each optional.

    private record Deeplings(List<ResourceLocation> kinds,
            Optional<Integer> oneIn, Optional<Integer> most, Optional<Integer> radius) {

        /**
         * EMPTY equals what the codec gives for `"deeplings": {}`, so leaving the object out and
         * writing it empty join alike.
         */
        static final Deeplings EMPTY = new Deeplings(List.of(), Optional.empty(), Optional.empty(),
                Optional.empty());

        static final Codec<Deeplings> CODEC = RecordCodecBuilder.create(i -> i.group(
                IDS.optionalFieldOf("kinds", List.of())
                        .forGetter(Deeplings::kinds),
                Codec.INT.optionalFieldOf("one_in")
                        .forGetter(Deeplings::oneIn),
                Codec.INT.optionalFieldOf("most")
                        .forGetter(Deeplings::most),
                Codec.INT.optionalFieldOf("radius")
                        .forGetter(Deeplings::radius))
                .apply(i, Deeplings::new));
    }

    // The hullbreaker's distances, optional per field like the rest: a file
    // that leaves one out stays silent on it.

    private record Hullbreaker(Optional<Integer> wastelandMargin,
            Optional<Integer> playerClearance, Optional<Integer> sunkenCityClearance) {

        static final Hullbreaker EMPTY = new Hullbreaker(Optional.empty(), Optional.empty(), Optional.empty());

        static final Codec<Hullbreaker> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("wasteland_margin")
                        .forGetter(Hullbreaker::wastelandMargin),
                Codec.INT.optionalFieldOf("player_clearance")
                        .forGetter(Hullbreaker::playerClearance),
                Codec.INT.optionalFieldOf("sunken_city_clearance")
                        .forGetter(Hullbreaker::sunkenCityClearance))
                .apply(i, Hullbreaker::new));
    }

    private record Group(List<ResourceLocation> kinds, Optional<Integer> number) {

        static final Group EMPTY = new Group(List.of(), Optional.empty());

        // The number's name is the only thing these groups do not share.

        static Codec<Group> codec(String numberName) {
            // Builds a codec for one group, with the number read under the given field name. For
            // example, `{"kinds": [...], "blocks": 4}` under near_floor gives number 4.
            return RecordCodecBuilder.create(i -> i.group(
                    IDS.optionalFieldOf("kinds", List.of())
                            .forGetter(Group::kinds),
                    Codec.INT.optionalFieldOf(numberName)
                            .forGetter(Group::number))
                    .apply(i, Group::new));
        }
    }

    // A per-kind crowding limit: a radius and the most allowed within it.

    public record Crowding(int radius, int most) {

        /**
         * Unlike the rest of the file, both fields are required: a crowding entry missing `radius`
         * or `most` fails to decode.
         */
        static final Codec<Crowding> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("radius").forGetter(Crowding::radius),
                Codec.INT.fieldOf("most").forGetter(Crowding::most))
                .apply(i, Crowding::new));
    }
}
