/*
 * The rest of the features and the two placement filters a data pack names: each is read through
 * the configured-feature codec (or its placement type's codec) from the JSON a pack writes, and run
 * on a stand-in level with biomes, a noise generator and its random state.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import static com.lorrato.abyssalascentcore.worldgen.Worldgen.at;
import static com.lorrato.abyssalascentcore.worldgen.Worldgen.count;
import static com.lorrato.abyssalascentcore.worldgen.Worldgen.decode;
import static com.lorrato.abyssalascentcore.worldgen.Worldgen.feature;
import static com.lorrato.abyssalascentcore.worldgen.Worldgen.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;
import com.lorrato.abyssalascentcore.worldgen.structures.FoundationPiece;
import com.lorrato.abyssalascentcore.worldgen.structures.MoundPiece;
import com.lorrato.abyssalascentcore.worldgen.structures.StructureMask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every test decodes its feature or placement modifier from pack-style JSON through Worldgen,
 * places it with a fixed seed, and checks the blocks, entities or kept positions that result. The
 * biomes made in boot are shared by all tests; each test builds its own levels.
 */
class FeatureJobsTest {

    private static final String DIRT = "{'state':{'Name':'minecraft:dirt'}}";
    private static final String WATER = "{'state':{'Name':'minecraft:water'}}";
    private static final String GRAVEL = "{'state':{'Name':'minecraft:gravel'}}";
    /**
     * Radius 6, depth 2, no lobes, then a dirt band two thick and a gravel band one thick; with
     * the water surface at y39 that gives water at y38 to y39, dirt at y36 to y37 and gravel at
     * y35, as the shore-lake test checks.
     */
    private static final String SHORE_LAKE = "{'type':'abyssal_ascent:shore_lake','config':{'fluid':" + WATER
            + ",'radius':6,'depth':2,'lobes':0,'shores':[{'block':" + DIRT + ",'width':2},{'block':" + GRAVEL + ",'width':1}]}}";
    /**
     * The five colours corals() turns into ids such as dead_tube_coral_block; a colour outside
     * this list is not counted.
     */
    private static final String[] COLOURS = {"tube", "brain", "bubble", "fire", "horn"};

    private static Holder<Biome> plain;
    private static Holder<Biome> hadal;
    private static Holder<Biome> ruins;
    private static Holder<Biome> cave;
    private static Holder<Biome> lakeland;

    @BeforeAll
    static void boot() {
        Worldgen.boot();
        // The plain biome's only monster entry is EntityType.f_20501_ with weight 1 and pack size
        // 1 to 1, so one monster pack yields exactly one entity.
        MobSpawnSettings monsters = new MobSpawnSettings();
        monsters.add(MobCategory.MONSTER, List.of(new MobSpawnSettings.SpawnerData(EntityType.f_20501_, 1, 1, 1)));
        plain = Worldgen.biome("plain", monsters);
        hadal = Worldgen.biome("hadal_forest");
        ruins = Worldgen.biome("wasteland");
        cave = Worldgen.biome("toxic_caves");
        lakeland = Worldgen.biome("lakeland");
        // The tags a data pack gives its biomes.
        Map<TagKey<Biome>, List<Holder<Biome>>> tags = new HashMap<>();
        // Only these three tags are bound: the ruins tag is the one the wreck test relies on, the
        // cave tag is what the border case of the shore lake uses, and the lakes tag is named in
        // the cell_lakes config.
        tags.put(tag("has_structure/abyssal_ruins"), List.of(ruins));
        tags.put(tag("radmagstoric/cave_biomes"), List.of(cave));
        tags.put(tag("lakes"), List.of(lakeland));
        ((MappedRegistry<Biome>) BuiltInRegistries.registry(Registries.f_256952_)).bindTags(tags);
    }

    private static TagKey<Biome> tag(String path) {
        return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("abyssal_ascent", path));
    }

    /** Chunks cx0..cx1 × cz0..cz1 of the level get the biome in every quart cell. */
    private static void biomes(ServerLevel level, Holder<Biome> biome, int cx0, int cz0, int cx1, int cz1) {
        // Both chunk ranges are inclusive, so biomes(level, plain, -1, -1, 4, 1) covers 6 × 3 = 18
        // chunks; the resolver ignores its coordinates and sampler, so each chunk gets one biome
        // throughout.
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                level.m_6325_(cx, cz).m_183442_((x, y, z, sampler) -> biome, null);
            }
        }
    }

    /** A level whose generator lays stone up to groundTop with air above, in one biome everywhere. */
    private static ServerLevel world(Holder<Biome> biome, int groundTop) {
        // Positive at or under groundTop and negative above, so with world(biome, 59) the
        // generator's ground ends at y59 and y60 is open.
        DensityFunction ground = new Worldgen.Field(context -> context.m_207114_() <= groundTop ? 1 : -1);
        DensityFunction zero = DensityFunction.constant(0);
        // Unlike Worldgen.settings: the ground in the ridges slot too, and no surface rule.
        NoiseGeneratorSettings settings = new NoiseGeneratorSettings(new NoiseSettings(0, 256, 1, 2),
                Blocks.f_50069_.m_49966_(), Blocks.f_49990_.m_49966_(),
                new NoiseRouter(zero, zero, zero, zero, zero, ground, ground), null, 0, false);
        // Returns the one biome for every coordinate and lists only it as possible; its codec is
        // null.
        BiomeSource source = new BiomeSource() {
            @Override protected com.mojang.serialization.Codec<? extends BiomeSource> m_5820_() { return null; }
            @Override protected Stream<Holder<Biome>> m_274359_() { return Stream.of(biome); }
            @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return biome; }
        };
        ServerLevel level = Worldgen.level();
        // The new chunk source makes the generator and random state that features read describe
        // this ground, apart from whatever blocks are later written into the level; the cell-lake
        // test depends on that difference.
        level.setChunkSource(new ServerChunkCache(level, Worldgen.generator(source, settings), Worldgen.random(settings), null));
        return level;
    }

    /** A generated level in the biome with stone up to y39 over x, z -24..40, as its generator lays it. */
    private static ServerLevel flat(Holder<Biome> biome) {
        // Ground top 39 matches the stone filled below, so the generator and the level's blocks
        // agree; chunks -2 to 2 span blocks -32 to 47, covering the fill from -24 to 40.
        ServerLevel level = world(biome, 39);
        biomes(level, biome, -2, -2, 2, 2);
        fill(level, -24, 0, -24, 40, 39, 40, Blocks.f_50069_);
        return level;
    }

    private static boolean place(ConfiguredFeature<?, ?> feature, ServerLevel level, BlockPos origin) {
        // Uses the level's own generator and seed 7, so every run places the same shapes.
        return feature.m_224953_(level, level.m_7726_().m_8481_(), RandomSource.m_216335_(7L), origin);
    }

    private static Block block(String namespace, String path) {
        return block(namespace, path, BlockBehaviour.Properties.m_284310_());
    }

    private static Block block(String namespace, String path, BlockBehaviour.Properties properties) {
        // Reuses a registered block; a lookup answering Blocks.f_50016_ counts as missing, and the
        // new block is registered under the id, so a second call with the same id returns the
        // first block.
        Block known = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(namespace, path));
        if (known != null && known != Blocks.f_50016_) {
            return known;
        }
        Block made = new Block(properties);
        ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation(namespace, path), made);
        return made;
    }

    private static Block grass() {
        // Registered once under abyssal_ascent:test_grass and set on top of ground where a feature
        // is expected to clear plants or leave them.
        return block("abyssal_ascent", "test_grass", BlockBehaviour.Properties.m_284310_().m_280170_().m_60910_());
    }

    private static StructureStart start(ServerLevel level, StructurePiece... pieces) {
        // The structure generates nothing and has a null type; it only carries the pieces passed
        // in.
        Structure structure = new Structure(null) {
            @Override protected Optional<GenerationStub> m_214086_(GenerationContext context) { return Optional.empty(); }
            @Override public StructureType<?> m_213658_() { return null; }
        };
        StructureStart start = new StructureStart(structure, new ChunkPos(0, 0), 0, new PiecesContainer(List.of(pieces)));
        // Both calls target chunk (0, 0), so only lookups that reach that chunk see the pieces.
        level.m_6325_(0, 0).m_213792_(structure, start);
        level.m_6325_(0, 0).m_213843_(structure, new ChunkPos(0, 0).m_45588_());
        return start;
    }

    /** A reef of the type and config grown in water at (8, 10, 8). */
    private static ServerLevel reef(String type, String config) {
        ServerLevel level = Worldgen.level();
        // Water fills x and z 0 to 15 and y 10 to 20 around the origin, giving the reef room to
        // grow; the placement must succeed.
        fill(level, 0, 10, 0, 15, 20, 15, Blocks.f_49990_);
        assertTrue(place(feature("{'type':'abyssal_ascent:" + type + "','config':" + config + "}"), level, new BlockPos(8, 10, 8)));
        return level;
    }

    private static int corals(ServerLevel level, String prefix) {
        int n = 0;
        for (String colour : COLOURS) {
            // The box is 3 to 13 on x and z and 9 to 20 on y, one layer below the water, and each
            // id is looked up through block().
            n += count(level, 3, 9, 3, 13, 20, 13, block("minecraft", prefix + colour + "_coral_block"));
        }
        return n;
    }

    @Test
    void coralReefsRecolourOrKillTheCoralTheyGrow() {
        ServerLevel dead = reef("dead_coral_reef", "{'colours':['tube'],'dead':true}");
        // With dead true and only tube, no living block remains and every dead coral block counted
        // is the tube one.
        assertEquals(0, corals(dead, ""));
        assertEquals(corals(dead, "dead_"), count(dead, 3, 9, 3, 13, 20, 13, block("minecraft", "dead_tube_coral_block")));
        assertTrue(corals(dead, "dead_") > 0);
        // The fans on the reef's sides die too and still face away from the block they grow on.
        Block deadFan = block("minecraft", "dead_tube_coral_wall_fan");
        int fans = 0;
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(3, 9, 3), new BlockPos(13, 20, 13))) {
            BlockState state = dead.m_8055_(pos);
            // Neither coral tag may appear anywhere in the box, which catches living fans and
            // plants as well as blocks.
            assertFalse(state.m_204336_(BlockTags.f_13052_) || state.m_204336_(BlockTags.f_13064_), "a living coral at " + pos);
            if (state.m_60713_(deadFan)) {
                fans++;
                // Stepping from the fan opposite to its facing property must land on the dead tube
                // block it hangs from.
                assertEquals(block("minecraft", "dead_tube_coral_block"),
                        dead.m_8055_(pos.m_121945_(state.m_61143_(BlockStateProperties.f_61374_).m_122424_())).m_60734_());
            }
        }
        assertTrue(fans > 0);
        ServerLevel fire = reef("coral_reef", "{'colours':['fire']}");
        assertEquals(0, corals(fire, "dead_"));
        assertEquals(corals(fire, ""), count(fire, 3, 9, 3, 13, 20, 13, block("minecraft", "fire_coral_block")));
        // Pink is not among the five colours with blocks, so the reef keeps living coral in place
        // of recolouring it.
        assertTrue(corals(reef("coral_reef", "{'colours':['pink']}"), "") > 0, "a colour with no block keeps the coral");

        ServerLevel buried = Worldgen.level();
        // Stone fills the box through y20, so the reef at (8, 10, 8) has no open block to grow
        // into.
        fill(buried, 0, 0, 0, 15, 20, 15, Blocks.f_50069_);
        assertFalse(place(feature("{'type':'abyssal_ascent:dead_coral_reef','config':{}}"), buried, new BlockPos(8, 10, 8)),
                "no water or air for the shape");
    }

    @Test
    void submarineWrecksSinkOncePerCellOverRuinsAndStockTheirBays() {
        ConfiguredFeature<?, ?> wreck = feature("{'type':'abyssal_ascent:submarine_wreck','config':{}}");
        ServerLevel level = Worldgen.level();
        // The 288-block square is 18 chunks a side and six 48-block cells a side, 36 cells, with a
        // stone floor at y9 and water from y10 to y13; one call per chunk origin offers each cell
        // nine times.
        fill(level, 0, 9, 0, 287, 9, 287, Blocks.f_50069_);
        fill(level, 0, 10, 0, 287, 13, 287, Blocks.f_49990_);
        biomes(level, ruins, 0, 0, 17, 17);
        for (int cx = 0; cx < 18; cx++) {
            for (int cz = 0; cz < 18; cz++) {
                place(wreck, level, new BlockPos(cx * 16, 0, cz * 16));
            }
        }
        List<Entity> wrecks = level.entities();
        assertTrue(wrecks.size() > 0 && wrecks.size() < 36, "most of the 36 cells stay bare");
        List<Integer> cells = new ArrayList<>();
        for (Entity entity : wrecks) {
            SubmarineEntity sub = (SubmarineEntity) entity;
            int x = (int) Math.floor(sub.m_20185_());
            int z = (int) Math.floor(sub.m_20189_());
            // The cell index is x / 48 * 6 + z / 48; a wreck at x 100, z 20 lands in cell 2 * 6 +
            // 0 = 12.
            assertFalse(cells.contains(x / 48 * 6 + z / 48), "two wrecks in one cell");
            cells.add(x / 48 * 6 + z / 48);
            // Offsets 10 to 37 inside a cell keep a wreck ten blocks from its low edge and eleven
            // from its high edge.
            assertTrue(x % 48 >= 10 && x % 48 < 38 && z % 48 >= 10 && z % 48 < 38, "inside the cell");
            // y10 is the first water block above the stone floor at y9.
            assertEquals(10.0, sub.m_20186_(), "on the sea floor");
            assertTrue(sub.getOxidizationLevel() >= 1 && sub.getDamageLevel() <= 4);
            assertFalse(sub.getPersistentData().m_128456_(), "the bay is stocked");
        }

        // One level lacks water and the other lacks the ruins biome; every chunk must decline in
        // both.
        ServerLevel dry = Worldgen.level();
        fill(dry, 0, 9, 0, 287, 9, 287, Blocks.f_50069_);
        biomes(dry, ruins, 0, 0, 17, 17);
        ServerLevel elsewhere = Worldgen.level();
        fill(elsewhere, 0, 9, 0, 287, 9, 287, Blocks.f_50069_);
        fill(elsewhere, 0, 10, 0, 287, 13, 287, Blocks.f_49990_);
        biomes(elsewhere, plain, 0, 0, 17, 17);
        for (int cx = 0; cx < 18; cx++) {
            for (int cz = 0; cz < 18; cz++) {
                assertFalse(place(wreck, dry, new BlockPos(cx * 16, 0, cz * 16)), "no water at the floor");
                assertFalse(place(wreck, elsewhere, new BlockPos(cx * 16, 0, cz * 16)), "not a ruins biome");
            }
        }
    }

    @Test
    void hadalGrowthTurnsTheForestFloorToAquaticasOoze() {
        ConfiguredFeature<?, ?> growth = feature("{'type':'abyssal_ascent:hadal_growth','config':{}}");
        ServerLevel level = Worldgen.level();
        // Chunk (0, 0) is hadal forest and chunk (1, 0) plain, both with stone to y9 under water
        // to y30.
        fill(level, 0, 0, 0, 31, 9, 15, Blocks.f_50069_);
        fill(level, 0, 10, 0, 31, 30, 15, Blocks.f_49990_);
        biomes(level, hadal, 0, 0, 0, 0);
        biomes(level, plain, 1, 0, 1, 0);
        Block ooze = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("aquatica", "ooze"));
        Block sponge = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("aquatica", "fuzz_sponge"));
        assertTrue(place(growth, level, new BlockPos(5, 0, 5)));
        assertTrue(count(level, 0, 9, 0, 15, 9, 15, ooze) > 10);
        assertTrue(count(level, 0, 10, 0, 15, 10, 15, sponge) > 0, "sponges stand on the floor");
        // Checked after both placements, the zero count shows the growth from the hadal chunk did
        // not spread onto the plain chunk's floor either.
        assertFalse(place(growth, level, new BlockPos(16, 0, 0)), "not the hadal forest");
        assertEquals(0, count(level, 16, 9, 0, 31, 9, 15, ooze));
    }

    @Test
    void shoreLakeFillsWaterOnFlatGroundAndDeclinesBadSpots() {
        ConfiguredFeature<?, ?> shoreLake = feature(SHORE_LAKE);
        ServerLevel level = flat(plain);
        // A plant on the ground at column (8, 8), which the lake must remove.
        level.m_7731_(new BlockPos(8, 40, 8), grass().m_49966_(), 2);

        // The origin is the chunk's corner; the checks below look at column (8, 8).
        assertTrue(place(shoreLake, level, new BlockPos(0, 0, 0)));
        assertEquals(Blocks.f_49990_, at(level, 8, 39, 8), "the water stands at the floor");
        assertEquals(Blocks.f_50016_, at(level, 8, 40, 8), "plants on it are cleared");
        assertEquals(Blocks.f_50493_, at(level, 8, 37, 8), "the first shore band under it");
        assertEquals(Blocks.f_49994_, at(level, 8, 35, 8), "the second band below that");
        // z28 is twenty blocks from column 8, past the radius of 6 plus the three shore blocks.
        assertEquals(Blocks.f_50069_, at(level, 8, 39, 28), "beyond the rim");
        assertTrue(count(level, -16, 39, -16, 32, 39, 32, Blocks.f_50493_) > 0, "shore around the water");

        ServerLevel wet = flat(plain);
        // A single water block inside the outline is enough to make the lake decline.
        wet.m_7731_(new BlockPos(8, 39, 9), Blocks.f_49990_.m_49966_(), 2);
        assertFalse(place(shoreLake, wet, new BlockPos(0, 0, 0)), "fluid in the outline");

        ServerLevel stepped = flat(plain);
        // Stone rises eight blocks, y40 to y47, from x9 eastward, a step right beside the lake
        // site.
        fill(stepped, 9, 40, -24, 40, 47, 40, Blocks.f_50069_);
        assertFalse(place(shoreLake, stepped, new BlockPos(0, 0, 0)), "a step over max_step");

        ServerLevel hollow = flat(plain);
        // Air at y34 to y36 across the chunk, under the bed and into where the dirt and gravel
        // bands would go.
        fill(hollow, 0, 34, 0, 15, 36, 15, Blocks.f_50016_);
        assertFalse(place(shoreLake, hollow, new BlockPos(0, 0, 0)), "a cave under the bed");

        ServerLevel border = flat(plain);
        // Chunks x1 and x2, blocks 16 to 47, take the cave biome held by radmagstoric/cave_biomes.
        biomes(border, cave, 1, -2, 2, 2);
        assertFalse(place(shoreLake, border, new BlockPos(0, 0, 0)), "the lake straddles a cave-biome border");
    }

    @Test
    void shoreLakeDeclinesAPitDeeperThanTheWaterAndBandsOverIt() {
        ServerLevel pit = flat(plain);
        // The top layer is cleared, so the flat ground now ends at y38.
        fill(pit, -24, 39, -24, 40, 39, 40, Blocks.f_50016_);
        // Lake columns near the centre drop to a floor at 30, under a centre pillar up to 34.
        for (int x = 4; x <= 12; x++) {
            for (int z = 4; z <= 12; z++) {
                // Keeps columns within four blocks of (8, 8) by squared distance, minus the
                // centre: (12, 8) gives 16 and is hollowed, (11, 11) gives 18 and is not.
                if ((x - 8) * (x - 8) + (z - 8) * (z - 8) <= 16 && (x != 8 || z != 8)) {
                    fill(pit, x, 31, z, x, 38, z, Blocks.f_50016_);
                }
            }
        }
        fill(pit, 8, 35, 8, 8, 38, 8, Blocks.f_50016_);
        // The hollow runs from y38 down to y31, deeper than the two water layers and three band
        // layers together.
        assertFalse(place(feature(SHORE_LAKE), pit, new BlockPos(0, 0, 0)), "water and bands would hang over the pit");
    }

    @Test
    void cellLakesSettleOneLakePerCellAndClaimTheirZones() {
        ServerLevel level = world(lakeland, 59);
        // Chance 1.0 and equal min and max radius take the randomness out of whether and how big
        // the lake is; the generator's ground ends at y59.
        String config = "{'cell_size':256,'chance':1.0,'min_radius':8,'max_radius':8,'depth':3,'biomes':'abyssal_ascent:lakes',"
                + "'seed':5,'fluid':" + WATER + ",'shores':[{'block':" + DIRT + ",'width':2}]}";
        ConfiguredFeature<?, ?> lakes = feature("{'type':'abyssal_ascent:cell_lakes','config':" + config + "}");
        // Added to the registry under abyssal_ascent:test_lakes before zonesFor is called, since
        // that call is handed the level's registry access.
        BuiltInRegistries.registry(Registries.f_256911_).register(ResourceKey.m_135785_(Registries.f_256911_,
                new ResourceLocation("abyssal_ascent", "test_lakes")), lakes);

        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState random = level.m_7726_().m_214994_();
        List<StructureMask.Zone> zones = new ArrayList<>();
        // Asks chunks 0, 4, 8 and 12 on each axis, 16 chunks spread over the first cell, keeping
        // only distinct zones.
        for (int cx = 0; cx < 16; cx += 4) {
            for (int cz = 0; cz < 16; cz += 4) {
                for (StructureMask.Zone zone : CellLakeFeature.zonesFor(level.m_9598_(), level.m_7328_(), new ChunkPos(cx, cz),
                        generator, random, level, 64)) {
                    if (!zones.contains(zone)) zones.add(zone);
                }
            }
        }
        assertEquals(1, zones.size(), "one lake in the cell");
        StructureMask.Zone zone = zones.get(0);
        int x = (int) zone.first();
        int z = (int) zone.second();
        // The bounds come from 0.3 × 256 = 76.8 and 0.7 × 256 = 179.2, widened to whole blocks 76
        // and 180.
        assertTrue(x >= 76 && x <= 180 && z >= 76 && z <= 180, "centred at 0.3-0.7 of the cell");
        // The water settles at the generator's ground top 59, and the zone reaches ten blocks
        // under it to y49.
        assertEquals(49, zone.minY(), "ten under the settled water at 59");

        biomes(level, lakeland, (x >> 4) - 3, (z >> 4) - 3, (x >> 4) + 3, (z >> 4) + 3);
        // Stone to y59 for 40 blocks around the centre, so the level's blocks match the
        // generator's ground for the radius-8 lake and its shore.
        fill(level, x - 40, 0, z - 40, x + 40, 59, z + 40, Blocks.f_50069_);
        ChunkPos middle = new ChunkPos(new BlockPos(x, 0, z));
        assertTrue(place(lakes, level, middle.m_45615_()));
        assertEquals(Blocks.f_49990_, at(level, x, 59, z));
        assertEquals(Blocks.f_50016_, at(level, x, 60, z));
        // Four chunks east is 64 blocks, too far from a radius-8 lake to build any part of it.
        assertFalse(place(lakes, level, new ChunkPos(middle.f_45578_ + 4, middle.f_45579_).m_45615_()), "out of reach");

        // Neighbours placed in the other order build the same blocks.
        ServerLevel other = world(lakeland, 59);
        fill(other, x - 40, 0, z - 40, x + 40, 59, z + 40, Blocks.f_50069_);
        ChunkPos east = new ChunkPos(middle.f_45578_ + 1, middle.f_45579_);
        // This level places east then middle, while the first level gets east after middle, so
        // both hold the same two chunks built in opposite orders.
        assertTrue(place(lakes, other, east.m_45615_()));
        assertTrue(place(lakes, other, middle.m_45615_()));
        place(lakes, level, east.m_45615_());
        // Compares every x from middle.m_45604_() to east.m_45608_() along row z, over y50 to y63.
        for (int bx = middle.m_45604_(); bx <= east.m_45608_(); bx++) {
            for (int y = 50; y < 64; y++) {
                assertEquals(at(level, bx, y, z), at(other, bx, y, z));
            }
        }

        // The lake's zone keeps away a rock pillar and a shore lake that stand on the level's
        // blocks (the ground the other tests accept) but over ground the generator gives the lake.
        ServerLevel dry = world(lakeland, 59);
        biomes(dry, lakeland, middle.f_45578_ - 3, middle.f_45579_ - 3, middle.f_45578_ + 3, middle.f_45579_ + 3);
        // Stone to y39 and again from y60 to y100 leaves a 20-block gap, y40 to y59, where the
        // generator still reports ground.
        fill(dry, x - 40, 0, z - 40, x + 40, 39, z + 40, Blocks.f_50069_);
        fill(dry, x - 40, 60, z - 40, x + 40, 100, z + 40, Blocks.f_50069_);
        // Floor at y39 and roof at y60 are the same as in the pillar test's accepted case.
        assertFalse(place(feature("{'type':'abyssal_ascent:rock_pillar','config':{'block':" + DIRT + ",'radius':6}}"),
                dry, middle.m_45615_()));
        // Clearing from y40 up leaves ground at y39, as in flat(), for the shore-lake check.
        fill(dry, x - 40, 40, z - 40, x + 40, 100, z + 40, Blocks.f_50016_);
        assertFalse(place(feature(SHORE_LAKE), dry, middle.m_45615_()));
    }

    @Test
    void dataPackSettingsOutOfRangeAreRefused() {
        String shores = ",'shores':[{'block':" + DIRT + ",'width':1}]";
        // Each entry crosses one bound the codec enforces: an empty shores list, radius 23,
        // cell_size 16, pillar radius 1, tries 17 and margin 16; the JSON also serves as the
        // failure message.
        for (String bad : List.of(
                "{'type':'abyssal_ascent:shore_lake','config':{'fluid':" + WATER + ",'radius':6,'depth':2,'shores':[]}}",
                "{'type':'abyssal_ascent:shore_lake','config':{'fluid':" + WATER + ",'radius':23,'depth':2" + shores + "}}",
                "{'type':'abyssal_ascent:cell_lakes','config':{'cell_size':16,'chance':1.0,'min_radius':8,'max_radius':8,"
                        + "'depth':3,'biomes':'abyssal_ascent:lakes','fluid':" + WATER + shores + "}}",
                "{'type':'abyssal_ascent:rock_pillar','config':{'block':" + DIRT + ",'radius':1}}",
                "{'type':'abyssal_ascent:cave_creatures','config':{'category':'monster','packs':1,'tries':17}}",
                "{'type':'abyssal_ascent:cave_ground','config':{'biomes':'abyssal_ascent:plain','margin':16,"
                        + "'replace':['minecraft:stone'],'block':" + DIRT + "}}")) {
            assertThrows(RuntimeException.class, () -> feature(bad), bad);
        }
        PlacementModifierType<?> clearSpot = Worldgen.entry(Registries.f_256843_, "clear_spot");
        // structure_margin 40 and range 0 are refused by the placement types' codecs the same way.
        assertThrows(RuntimeException.class, () -> decode(clearSpot.m_191841_(), "{'structure_margin':40}"));
        PlacementModifierType<?> onBlock = Worldgen.entry(Registries.f_256843_, "on_block");
        assertThrows(RuntimeException.class, () -> decode(onBlock.m_191841_(), "{'blocks':['minecraft:stone'],'range':0}"));
    }

    @Test
    void rockPillarJoinsFloorAndRoofNarrowInTheMiddle() {
        String pillar = "{'type':'abyssal_ascent:rock_pillar','config':{'block':" + DIRT + ",'radius':6,'max_height':40}}";
        ServerLevel level = flat(plain);
        // A roof from y60 over the floor at y39 leaves the gap y40 to y59, 20 blocks, within
        // max_height 40.
        fill(level, -24, 60, -24, 40, 100, 40, Blocks.f_50069_);
        assertTrue(place(feature(pillar), level, new BlockPos(0, 0, 0)));
        for (int y = 40; y <= 59; y++) {
            assertEquals(Blocks.f_50493_, at(level, 8, y, 8), "the pillar fills the gap at y" + y);
        }
        // x12 is four blocks from the centre column at the foot, and x13, five blocks out at y50,
        // lies outside the narrower middle.
        assertEquals(Blocks.f_50493_, at(level, 12, 40, 8), "wide at the foot");
        assertEquals(Blocks.f_50016_, at(level, 13, 50, 8), "narrow at the waist");
        assertEquals(Blocks.f_50069_, at(level, 8, 38, 8), "the ground stays");

        ServerLevel tall = flat(plain);
        fill(tall, -24, 90, -24, 40, 100, 40, Blocks.f_50069_);
        // A roof at y90 makes a 50-block gap, past max_height 40.
        assertFalse(place(feature(pillar), tall, new BlockPos(0, 0, 0)), "gap over max_height");

        ServerLevel low = flat(plain);
        fill(low, -24, 46, -24, 40, 100, 40, Blocks.f_50069_);
        // A roof at y46 leaves only six blocks, y40 to y45.
        assertFalse(place(feature(pillar), low, new BlockPos(0, 0, 0)), "gap under 8");

        ServerLevel wet = flat(plain);
        fill(wet, -24, 60, -24, 40, 100, 40, Blocks.f_50069_);
        // A water block at the pillar's base, two blocks from the centre column.
        wet.m_7731_(new BlockPos(10, 40, 8), Blocks.f_49990_.m_49966_(), 2);
        assertFalse(place(feature(pillar), wet, new BlockPos(0, 0, 0)), "fluid at the base");
    }

    @Test
    void caveGroundSwapsTheGroundInAndNearItsBiomes() {
        Block moss = block("abyssal_ascent", "test_moss");
        ConfiguredFeature<?, ?> ground = feature("{'type':'abyssal_ascent:cave_ground','config':{'biomes':'abyssal_ascent:toxic_caves',"
                + "'margin':4,'replace':['minecraft:stone'],'block':" + DIRT + ",'remove':['abyssal_ascent:test_moss']}}");
        ServerLevel level = Worldgen.level();
        // Plain covers chunks -1 to 4 by -1 to 1, then chunk (0, 0) is overwritten as the only
        // cave chunk.
        biomes(level, plain, -1, -1, 4, 1);
        biomes(level, cave, 0, 0, 0, 0);
        fill(level, 0, 0, 0, 63, 9, 15, Blocks.f_50069_);
        // A moss layer at y10 across x0 to 63, with a plant on it in chunk 0 and another in chunk
        // 3.
        fill(level, 0, 10, 0, 63, 10, 15, moss);
        Block grass = grass();
        level.m_7731_(new BlockPos(3, 11, 3), grass.m_49966_(), 2);
        level.m_7731_(new BlockPos(51, 11, 3), grass.m_49966_(), 2);

        assertTrue(place(ground, level, new BlockPos(0, 0, 0)));
        assertEquals(0, count(level, 0, 0, 0, 15, 10, 15, Blocks.f_50069_));
        // Every one of the 16 × 16 × 10 = 2560 stone blocks from y0 to y9 in the cave chunk
        // becomes dirt.
        assertEquals(16 * 16 * 10, count(level, 0, 0, 0, 15, 9, 15, Blocks.f_50493_));
        assertEquals(0, count(level, 0, 10, 0, 15, 10, 15, moss), "listed blocks are removed");
        assertEquals(Blocks.f_50016_, at(level, 3, 11, 3), "with the plants on them");

        assertTrue(place(ground, level, new BlockPos(16, 0, 0)));
        // The cave biome ends at x15, so x19 is four blocks out, inside margin 4, while x20 at
        // five out is left alone.
        assertEquals(Blocks.f_50493_, at(level, 19, 5, 5), "within the margin of the biome");
        assertEquals(Blocks.f_50069_, at(level, 20, 5, 5), "past the margin");
        // Chunk 3 starts 33 blocks from the cave chunk, so nothing is replaced and its plant
        // stays.
        assertFalse(place(ground, level, new BlockPos(48, 0, 0)), "far from the biome");
        assertEquals(grass, at(level, 51, 11, 3));
    }

    @Test
    void restoreMoundsRewritesSpoiledBlocksAroundTheStructureOnly() {
        ConfiguredFeature<?, ?> restore = feature("{'type':'abyssal_ascent:restore_mounds','config':{}}");
        ServerLevel level = Worldgen.level();
        biomes(level, plain, -1, -1, 1, 1);
        fill(level, -16, 0, -16, 31, 39, 31, Blocks.f_50069_);
        assertFalse(place(restore, level, new BlockPos(0, 0, 0)), "no mound in the chunk");

        BoundingBox hut = new BoundingBox(5, 40, 5, 10, 46, 10);
        // A MoundPiece with one box, x and z 5 to 10 and y 40 to 46, attached to chunk (0, 0).
        start(level, new MoundPiece(List.of(hut), 40, 4, 0, 1L));
        // Dirt inside the box and outside it, gravel buried at y36 outside it, and one
        // Blocks.f_50080_ outside it.
        level.m_7731_(new BlockPos(7, 41, 7), Blocks.f_50493_.m_49966_(), 2);
        level.m_7731_(new BlockPos(3, 41, 7), Blocks.f_50493_.m_49966_(), 2);
        level.m_7731_(new BlockPos(3, 36, 7), Blocks.f_49994_.m_49966_(), 2);
        level.m_7731_(new BlockPos(3, 42, 8), Blocks.f_50080_.m_49966_(), 2);

        assertTrue(place(restore, level, new BlockPos(0, 0, 0)));
        assertEquals(Blocks.f_50493_, at(level, 7, 41, 7), "inside the structure's box");
        assertNotEquals(Blocks.f_50493_, at(level, 3, 41, 7));
        assertNotEquals(Blocks.f_49994_, at(level, 3, 36, 7));
        // Outside the box the spoiled blocks turn into something that is neither dirt, gravel nor
        // air.
        assertFalse(level.m_8055_(new BlockPos(3, 41, 7)).m_60795_(), "spoiled blocks become rock");
        assertEquals(Blocks.f_50080_, at(level, 3, 42, 8), "other blocks stay");
    }

    @Test
    void caveCreaturesSpawnAPackOnTheCaveFloor() {
        ServerLevel level = Worldgen.level();
        biomes(level, plain, 0, 0, 0, 0);
        fill(level, 0, 0, 0, 15, 9, 15, Blocks.f_50069_);
        // A floor to y9 and a roof from y14 leave a four-block cave, y10 to y13.
        fill(level, 0, 14, 0, 15, 255, 15, Blocks.f_50069_);

        assertTrue(place(feature("{'type':'abyssal_ascent:cave_creatures','config':{'category':'monster','packs':1}}"),
                level, new BlockPos(0, 0, 0)));
        List<Entity> spawned = level.entities();
        assertEquals(1, spawned.size());
        Entity zombie = spawned.get(0);
        assertTrue(zombie instanceof Zombie);
        // Feet at y10, directly on the top of the stone floor at y9.
        assertEquals(10.0, zombie.m_20186_(), "standing on the floor");

        assertFalse(place(feature("{'type':'abyssal_ascent:cave_creatures','config':{'category':'nothing','packs':1}}"),
                level, new BlockPos(0, 0, 0)), "unknown category");
        assertFalse(place(feature("{'type':'abyssal_ascent:cave_creatures','config':{'category':'creature','packs':2}}"),
                level, new BlockPos(0, 0, 0)), "the biome spawns no creatures");
        // Zero packs spawns nothing and reports false.
        assertFalse(place(feature("{'type':'abyssal_ascent:cave_creatures','config':{'category':'monster','packs':0}}"),
                level, new BlockPos(0, 0, 0)));
    }

    private static PlacementModifier modifier(String type, String config) {
        PlacementModifierType<?> kind = Worldgen.entry(Registries.f_256843_, type);
        // Decodes the config through the registered type's own codec, as a pack's placed feature
        // would.
        return decode(kind.m_191841_(), config);
    }

    private static boolean kept(PlacementModifier modifier, ServerLevel level, int x, int y, int z) {
        // The context has a null generator and the seed is 1; a position counts as kept when the
        // modifier returns exactly one.
        return modifier.m_213676_(new PlacementContext(level, null), RandomSource.m_216335_(1L), new BlockPos(x, y, z)).count() == 1;
    }

    @Test
    void clearSpotDropsPositionsNearStructuresWaterOrUnevenGround() {
        ServerLevel level = Worldgen.level();
        // Stone to y39, so every test position at y40 sits on the floor.
        fill(level, -16, 0, -16, 31, 39, 31, Blocks.f_50069_);
        assertTrue(kept(modifier("clear_spot", "{}"), level, 8, 40, 8));

        PlacementModifier water = modifier("clear_spot", "{'water_distance':3}");
        assertTrue(kept(water, level, 8, 40, 8));
        level.m_7731_(new BlockPos(10, 39, 8), Blocks.f_49990_.m_49966_(), 2);
        // Water at x10 is two blocks from x8, inside water_distance 3; x4, six blocks away, is
        // kept.
        assertFalse(kept(water, level, 8, 40, 8), "water two blocks away");
        assertTrue(kept(water, level, 4, 40, 8));
        Block vent = block("abyssal_ascent", "test_vent");
        vent.tags().add(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("abyssal_ascent", "feature_avoids")));
        level.m_7731_(new BlockPos(4, 39, 5), vent.m_49966_(), 2);
        // The tagged block at (4, 39, 5) is three blocks from (4, 40, 8), inside water_distance 3.
        assertFalse(kept(water, level, 4, 40, 8), "a block in abyssal_ascent:feature_avoids counts as water");

        PlacementModifier clear = modifier("clear_spot", "{'clearance':1,'ground':'minecraft:planks'}");
        assertFalse(kept(clear, level, 4, 40, 4), "the floor is not in the ground tag");
        PlacementModifier open = modifier("clear_spot", "{'clearance':1}");
        assertTrue(kept(open, level, 4, 40, 4));
        // A stone block one up and one east of (4, 40, 4) falls within the clearance of 1.
        level.m_7731_(new BlockPos(5, 41, 4), Blocks.f_50069_.m_49966_(), 2);
        assertFalse(kept(open, level, 4, 40, 4), "blocked above");

        PlacementModifier flat = modifier("clear_spot", "{'flat_radius':3}");
        assertTrue(kept(flat, level, 0, 40, 0));
        // Stone two high from x -4 to -2 puts a two-block step two blocks west of (0, 40, 0),
        // inside flat_radius 3; max_step 2 then allows it.
        fill(level, -4, 40, -4, -2, 41, 4, Blocks.f_50069_);
        assertFalse(kept(flat, level, 0, 40, 0), "a step of two");
        assertTrue(kept(modifier("clear_spot", "{'flat_radius':3,'max_step':2}"), level, 0, 40, 0));

        PlacementModifier near = modifier("clear_spot", "{'structure_margin':4}");
        PlacementModifier carved = modifier("clear_spot", "{'structure_margin':4,'carvings':true}");
        // The mound box lies six blocks from (14, 40, 14) on x and z, and the point is dropped
        // only when carvings is true.
        start(level, new MoundPiece(List.of(new BoundingBox(20, 40, 20, 24, 44, 24)), 40, 0, 0, 1L));
        assertTrue(kept(near, level, 14, 40, 14), "terrain pieces are not structure");
        assertFalse(kept(carved, level, 14, 40, 14), "unless carvings are asked for");
        ServerLevel built = Worldgen.level();
        start(built, new FoundationPiece(new BoundingBox(10, 40, 10, 12, 44, 12)));
        // The foundation box, x and z 10 to 12, is three blocks from (15, 40, 15), inside margin
        // 4, and ten from (2, 40, 2).
        assertFalse(kept(near, built, 15, 40, 15));
        assertTrue(kept(near, built, 2, 40, 2));
        assertTrue(kept(near, built, 11, 80, 11), "above the vertical band");
        // Against the box x 10 to 20, the point at x23 is three blocks out on x; with a last
        // argument of 2 the result is -1, and with 3 it is the distance 3.
        assertEquals(-1, ClearSpotFilter.distanceToBoxes(List.of(new BoundingBox(10, 0, 0, 20, 5, 5)), 23, 8, 0, 5, 2));
        assertEquals(3, ClearSpotFilter.distanceToBoxes(List.of(new BoundingBox(10, 0, 0, 20, 5, 5)), 23, 8, 0, 5, 3));
    }

    @Test
    void onBlockKeepsPositionsOnOrUnderTheListedBlocks() {
        ServerLevel level = Worldgen.level();
        fill(level, 0, 0, 0, 15, 9, 15, Blocks.f_50069_);
        fill(level, 16, 0, 0, 31, 9, 15, Blocks.f_50493_);
        // A stone floor under chunk 0 and a dirt floor under chunk 1, both to y9, and a stone
        // ceiling at y30 across both.
        fill(level, 0, 30, 0, 31, 30, 15, Blocks.f_50069_);
        PlacementModifier floor = modifier("on_block", "{'blocks':['minecraft:stone'],'ceiling':false}");
        assertTrue(kept(floor, level, 8, 12, 8), "air over stone");
        assertFalse(kept(floor, level, 24, 12, 8), "air over dirt");
        assertTrue(kept(floor, level, 8, 5, 8), "stone itself");
        // Without 'ceiling':false the stone at y30 above the dirt column counts.
        assertTrue(kept(modifier("on_block", "{'blocks':['minecraft:stone']}"), level, 24, 12, 8), "a stone ceiling");
        // With range 2 the ceiling, 18 blocks up, is too far, and the floor below is dirt.
        assertFalse(kept(modifier("on_block", "{'blocks':['minecraft:stone'],'range':2}"), level, 24, 12, 8), "out of range");
        PlacementModifier wide = modifier("on_block", "{'blocks':['minecraft:stone'],'ceiling':false,'radius':4}");
        assertTrue(kept(wide, level, 8, 12, 8));
        // A radius of 4 from x12 reaches x16, the first dirt column, so that point fails, while
        // the reach from x8 ends at x12 on stone.
        assertFalse(kept(wide, level, 12, 12, 8), "a point four blocks east stands on dirt");
    }
}
