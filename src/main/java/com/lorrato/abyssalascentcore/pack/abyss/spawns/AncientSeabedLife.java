/*
 * Adds seabed mobs near players in the Abyssal Sea on a server-tick timer, separate from the
 * engine's spawn cycle. A CodecFiles loader decodes habitat files into an immutable list, which
 * the tick reads once per run. Each player takes the first habitat whose biome matches; if fewer
 * than its around count of its kinds stand in the reach box, three spawn tries follow. Each try
 * draws a kind by weight, aims at a random loaded point in a ring around the player and drops to
 * the floor below. It then places the group only on water cells that have water above them.
 */
package com.lorrato.abyssalascentcore.pack.abyss.spawns;

import com.lorrato.abyssalascentcore.util.CodecFiles;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Seabed life spawned around players in the Abyssal Sea, apart from the
 * spawn cycle.
 *
 * <p>Every {@link #EVERY} ticks, for each player standing in a habitat's biome
 * with fewer than its {@code around} mobs within {@link #REACH} blocks, a few
 * groups are placed 24 to 64 blocks away, on the floor or in the water above it.
 *
 * <p>Each {@code abyssal_ascent/sea_habitats} file describes one biome's kinds,
 * drawn by weight.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AncientSeabedLife {

    /** Ticks between placement runs. */
    private static final int EVERY = 20;
    /** Spawn tries per player per run. */
    private static final int TRIES = 3;
    /** Radius in which a habitat's mobs are counted, and the farthest spawn distance. */
    private static final double REACH = 64.0;
    /** Minimum spacing from the player. */
    private static final double NEAREST = 24.0;
    /** Blocks to search straight down for the floor. */
    private static final int FLOOR_SEARCH = 40;
    /** Vertical scatter for free-swimming forms. */
    private static final int SWIM_HEIGHT = 12;

    /**
     * Volatile so the tick thread sees the list the loader swaps in; the empty default means the
     * tick does nothing before the first load.
     */
    private static volatile List<Habitat> habitats = List.of();
    /**
     * Advanced only in the end phase of server ticks and shared by all players.
     */
    private static int ticks;

    /** Loads the habitat files. */
    public static CodecFiles<?> loader() {
        // Each load replaces the whole list with an immutable copy of the decoded files, so
        // removed files drop out.
        return new CodecFiles<>("abyssal_ascent/sea_habitats", Habitat.CODEC,
                files -> habitats = List.copyOf(files.values()));
    }

    private AncientSeabedLife() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The counter advances only on END, so a run happens on every 20th server tick.
        if (event.phase != TickEvent.Phase.END || ++ticks % EVERY != 0) return;
        ServerLevel level = event.getServer().m_129880_(PackLevels.ABYSSAL_SEA);
        // Read once, so a reload mid-run cannot change the list partway through the loop.
        List<Habitat> known = habitats;
        if (level == null || known.isEmpty()) return;

        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) continue;
            Holder<Biome> biome = level.m_204166_(player.m_20183_());
            Habitat habitat = null;
            // The first match wins, so when two files name the same biome only the earlier one in
            // the list is used.
            for (Habitat candidate : known) {
                if (biome.m_203565_(candidate.biome())) {
                    habitat = candidate;
                    break;
                }
            }
            if (habitat == null) continue;

            // Counted in a cube of half-width REACH around the player, not a sphere, across all of
            // the habitat's kinds.
            if (around(level, player.m_20183_(), habitat, null, REACH) >= habitat.around()) continue;

            for (int attempt = 0; attempt < TRIES; attempt++) {
                // Each try draws its own kind and spot, so one run can place up to three groups.
                spawn(level, habitat, player.m_20183_(), level.m_213780_());
            }
        }
    }

    /**
     * One placement try: draws a kind by weight and places between its least
     * and most of it around a point on the floor some way from {@code near}.
     */
    private static void spawn(ServerLevel level, Habitat habitat, BlockPos near, RandomSource random) {
        Kind kind = pick(habitat, random);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(kind.id());
        // The entity registry falls back to a default type for unknown ids, so comparing the key
        // back rejects ids that did not resolve.
        if (type == null || !kind.id().equals(ForgeRegistries.ENTITY_TYPES.getKey(type))) return;

        double angle = random.m_188500_() * Math.PI * 2.0;
        // The distance falls between 24 and 64 blocks, and offsets are truncated toward zero. For
        // example, angle 0 with distance 40 gives X+40 and Z+0, with Y shifted by -8 to 8.
        double distance = NEAREST + random.m_188500_() * (REACH - NEAREST);
        BlockPos look = near.m_7918_((int) (Math.cos(angle) * distance), random.m_188503_(17) - 8,
                (int) (Math.sin(angle) * distance));
        // An unloaded target ends the try instead of loading a chunk.
        if (!level.m_46805_(look)) return;
        // Only spawn on floor that is still the habitat's biome.
        BlockPos floor = floorUnder(level, look);
        if (floor == null || !level.m_204166_(floor).m_203565_(habitat.biome())) return;

        if (kind.crowding().isPresent()) {
            Crowding crowding = kind.crowding().get();
            // Crowding counts only this kind, in a cube of half-width radius around the floor
            // point.
            if (around(level, floor, habitat, kind.id(), crowding.radius()) >= crowding.most()) return;
        }

        // Example: least 2 and most 4 give 2, 3 or 4; if most is below least, exactly least are
        // drawn.
        int count = kind.least() + random.m_188503_(Math.max(kind.most() - kind.least(), 0) + 1);
        for (int i = 0; i < count; i++) {
            // Floor kinds stand on the floor; swimmers float 2 to 13 blocks above it.
            BlockPos at = kind.floor() ? floor : floor.m_6630_(2 + random.m_188503_(SWIM_HEIGHT));
            // Jitters each mob by up to 2 blocks in X and Z, spreading a group over a 5 by 5 area.
            at = at.m_7918_(random.m_188503_(5) - 2, 0, random.m_188503_(5) - 2);
            if (!level.m_6425_(at).m_205070_(FluidTags.f_13131_)) continue;
            // A spot needs water both at it and above it, and a failed spot is skipped without a
            // retry, so fewer than the drawn count may appear.
            if (!level.m_6425_(at.m_7494_()).m_205070_(FluidTags.f_13131_)) continue;
            type.spawn(level, at, MobSpawnType.NATURAL);
        }
    }

    /**
     * The water block above the first non-water block under {@code from}, when
     * that block is a full collision block within the search. Null when
     * {@code from} is not water or no such floor is found.
     */
    private static BlockPos floorUnder(ServerLevel level, BlockPos from) {
        BlockPos.MutableBlockPos pos = from.m_122032_();
        if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) return null;
        // Stops after 40 steps or at the world's minimum build height, whichever comes first.
        for (int i = 0; i < FLOOR_SEARCH && pos.m_123342_() > level.m_141937_(); i++) {
            pos.m_122184_(0, -1, 0);
            if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                // Example: starting from Y 50 with water down to Y 31 and stone at Y 30, the
                // result is Y 31; a slab or other partial block there gives null.
                return level.m_8055_(pos).isCollisionShapeFullBlock(level, pos)
                        ? pos.m_7494_().m_7949_()
                        : null;
            }
        }
        return null;
    }

    private static Kind pick(Habitat habitat, RandomSource random) {
        // total is positive because weights are positive and kinds is non-empty, so nextInt gets a
        // valid bound. Example: weights 3 and 1 give a total of 4; rolls 0 to 2 choose the first
        // kind and 3 chooses the second.
        int roll = random.m_188503_(habitat.total());
        for (Kind kind : habitat.kinds()) {
            roll -= kind.weight();
            if (roll < 0) return kind;
        }
        return habitat.kinds().get(0);
    }

    /**
     * Mobs within {@code reach}: of one kind for the crowding check, else of
     * any of the habitat's kinds.
     */
    private static int around(ServerLevel level, BlockPos pos, Habitat habitat, ResourceLocation only, double reach) {
        return level.m_6443_(Mob.class, new AABB(pos).m_82400_(reach), mob -> {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
            if (id == null) return false;
            // A non-null only selects one kind; null counts every kind the habitat lists.
            return only != null ? only.equals(id) : habitat.has(id);
        }).size();
    }

    /** A biome's kinds, spawned while fewer than {@code around} of them stand near a player. */
    private record Habitat(ResourceKey<Biome> biome, List<Kind> kinds, int around) {

        /**
         * kinds must be a non-empty list, while around has no range check.
         */
        static final Codec<Habitat> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceKey.m_195966_(Registries.f_256952_).fieldOf("biome").forGetter(Habitat::biome),
                ExtraCodecs.m_144637_(Kind.CODEC.listOf()).fieldOf("kinds").forGetter(Habitat::kinds),
                Codec.INT.fieldOf("around").forGetter(Habitat::around)
        ).apply(i, Habitat::new));

        /**
         * The sum of all weights, recomputed on every draw.
         */
        int total() {
            int sum = 0;
            for (Kind kind : kinds) sum += kind.weight();
            return sum;
        }

        /**
         * A linear scan of the kinds by id.
         */
        boolean has(ResourceLocation id) {
            for (Kind kind : kinds) {
                if (kind.id().equals(id)) return true;
            }
            return false;
        }
    }

    /**
     * One entry of a habitat's draw.
     *
     * @param floor whether the mob spawns on the floor rather than in the
     *              water above it.
     * @param crowding optional cap on mobs of the same kind near the floor
     *                 point.
     */
    private record Kind(ResourceLocation id, int weight, int least, int most, boolean floor,
                        Optional<Crowding> crowding) {

        /**
         * The file keys differ from the field names: type becomes id and on_floor becomes floor.
         * least and most default to 1, and weight must be positive.
         */
        static final Codec<Kind> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.f_135803_.fieldOf("type").forGetter(Kind::id),
                ExtraCodecs.f_144629_.fieldOf("weight").forGetter(Kind::weight),
                ExtraCodecs.f_144629_.optionalFieldOf("least", 1).forGetter(Kind::least),
                ExtraCodecs.f_144629_.optionalFieldOf("most", 1).forGetter(Kind::most),
                Codec.BOOL.optionalFieldOf("on_floor", false).forGetter(Kind::floor),
                Crowding.CODEC.optionalFieldOf("crowding").forGetter(Kind::crowding)
        ).apply(i, Kind::new));
    }

    /** Same-kind headroom around a scatter point. */
    private record Crowding(int radius, int most) {

        /**
         * Neither value is range-checked, and a most of 0 or less always blocks the kind, since
         * the count can never fall below it.
         */
        static final Codec<Crowding> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("radius").forGetter(Crowding::radius),
                Codec.INT.fieldOf("most").forGetter(Crowding::most)
        ).apply(i, Crowding::new));
    }
}
