/*
 * The submarine jobs on the stand-in dedicated server: Alex's Caves' submarine type comes from the
 * partner's registry at boot, sonar requests travel as the client's packets through
 * AbyssalNetwork, the host's events run the listeners, and the power tick is called as
 * MixinSubmarinePower calls it. Hull damage read through the SubmarineHullAccessor mixin can't run
 * here; its rules are checked short of the cast.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import static com.lorrato.abyssalascentcore.TestServer.component;
import static com.lorrato.abyssalascentcore.TestServer.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.github.alexthe666.alexsmobs.entity.AMEntityRegistry;
import com.github.alexthe666.alexsmobs.entity.EntityGiantSquid;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarineBay;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarineBayMenu;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarinePower;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.items.battery.UraniumBatteryItem;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;

import com.mojang.serialization.Codec;
import com.obscuria.aquamirae.AquamiraeRegistry;
import com.obscuria.aquamirae.common.entities.Anglerfish;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/**
 * One server and channel serve every test; add() records each entity it spawns so clear() can
 * remove them once the test is over.
 */
class SubmarineJobsTest {

    private static TestServer host;
    private static SimpleChannel channel;
    private final List<Entity> made = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = TestServer.get();
        channel = TestServer.channel();
        // Packets the test sends through AbyssalNetwork as the client are handled on the server as
        // coming from host.player.
        SimpleChannel.setLocalPlayer(() -> host.player);
        // Fills x -12 to 12, y 20 to 45 and z -12 to 40, so submarines at y 30 and fish as far out
        // as z 20.5 sit inside the filled volume; the y 80 used later is above it.
        Worldgen.fill(host.overworld, -12, 20, -12, 12, 45, 40, Blocks.f_49990_);
    }

    @AfterEach
    void clear() {
        host.player.m_8127_();
        host.player.m_143403_(GameType.SURVIVAL);
        host.place(host.overworld, 0.5, 64.0, 0.5);
        for (Entity each : made) each.m_146870_();
    }

    private <T extends Entity> T add(T entity, ServerLevel level, double x, double y, double z) {
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        made.add(entity);
        return entity;
    }

    /** A submarine in the water with the player at the helm, looking along +z, and one charged battery. */
    private SubmarineEntity piloted(double x, double y, double z, int charge) {
        SubmarineEntity sub = add(new SubmarineEntity(ACEntityRegistry.SUBMARINE.get(), host.overworld), host.overworld, x, y, z);
        ItemStack battery = new ItemStack(AbyssalAscentItems.URANIUM_BATTERY.get());
        UraniumBatteryItem.setCharge(battery, charge);
        // The charge is set on the stack before it goes into FIRST_BATTERY; a charge of 0 leaves
        // the bay with a flat battery.
        SubmarineBay.of(sub).m_6836_(SubmarineBay.FIRST_BATTERY, battery);
        host.place(host.overworld, x, y, z);
        host.player.m_7998_(sub, true);
        return sub;
    }

    @Test
    void aSonarPingSetsFishInTheConeOnThePilotForAWhileAndCostsPower() {
        SubmarineEntity sub = piloted(0.5, 30, 0.5, UraniumBatteryItem.CAPACITY);
        // The fish ahead at z 20.5 is 20 blocks along the pilot's +z view; the one behind at z
        // -8.5 is 9 blocks the other way, outside the cone.
        Anglerfish ahead = add(AquamiraeRegistry.ANGLERFISH.get().m_20615_(host.overworld), host.overworld, 0.5, 31, 20.5);
        Anglerfish behind = add(AquamiraeRegistry.ANGLERFISH.get().m_20615_(host.overworld), host.overworld, 0.5, 31, -8.5);
        AbyssalNetwork.sendSonarPing();
        assertSame(host.player, ahead.m_5448_());
        assertNull(behind.m_5448_());
        // The fraction is the remaining charge over 324000, and the ping took 810 off the full
        // battery.
        assertEquals((UraniumBatteryItem.CAPACITY - 810) / 324000F, SubmarinePower.fraction(sub), 1e-6);

        // The anger ends after 100 ticks; a ping within 35 ticks of the last is ignored.
        host.ticks(100);
        assertNull(ahead.m_5448_());
        // By now more than 35 ticks have passed since the first ping, so this one counts.
        AbyssalNetwork.sendSonarPing();
        assertSame(host.player, ahead.m_5448_());
        // The target is cleared by hand so the next ping's effect would show; it stays null
        // because this ping comes within 35 ticks of the last one.
        ahead.m_6710_(null);
        AbyssalNetwork.sendSonarPing();
        assertNull(ahead.m_5448_());

        // A passenger who does not steer, or a submarine out of power, pings nothing.
        host.ticks(40);
        Anglerfish rider = add(AquamiraeRegistry.ANGLERFISH.get().m_20615_(host.overworld), host.overworld, 0.5, 31, 0.5);
        host.player.m_8127_();
        // The fish is seated first and the player second, so the player rides as a passenger who
        // does not steer.
        rider.m_7998_(sub, true);
        host.player.m_7998_(sub, true);
        AbyssalNetwork.sendSonarPing();
        assertNull(ahead.m_5448_());
        rider.m_8127_();
        // With the fish off, the player is alone aboard again; emptying the battery slot leaves
        // the submarine with no power.
        SubmarineBay.of(sub).m_6836_(SubmarineBay.FIRST_BATTERY, ItemStack.f_41583_);
        AbyssalNetwork.sendSonarPing();
        assertNull(ahead.m_5448_());
    }

    @Test
    void aSonarUpgradedPingReportsTheNearestScannableStructuresAhead() throws ReflectiveOperationException {
        // The End level gets a generator with a sea floor at y 11 and one random-spread set of a
        // structure tagged abyssal_ascent:sonar_scannable; one start chunk ahead holds a start, and
        // a farther one, not loaded, is where the generator would lay one out.
        ServerLevel zone = host.server.m_129880_(Level.f_46430_);
        // The 384 entries run up from y -64: the first 75 are rock, so rock fills y -64 to 10 and
        // water starts at y 11, the sea floor.
        BlockState[] column = new BlockState[384];
        for (int i = 0; i < column.length; i++) column[i] = (i < 75 ? Blocks.f_50069_ : Blocks.f_49990_).m_49966_();
        Holder<Biome> deep = Worldgen.biome("sonar_deep");
        // The source returns one biome for every position, so the structure's biome set always
        // matches.
        BiomeSource deepOnly = new BiomeSource() {
            @Override protected Codec<? extends BiomeSource> m_5820_() { return null; }
            @Override protected Stream<Holder<Biome>> m_274359_() { return Stream.of(deep); }
            @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return deep; }
        };
        // Every column this generator gives is the array above, so the floor reads y 11 wherever
        // it is sampled.
        ChunkGenerator floor = new ChunkGenerator(deepOnly) {
            @Override protected Codec<? extends ChunkGenerator> m_6909_() { return null; }
            @Override public int m_6337_() { return 63; }
            @Override public int m_142062_() { return -64; }
            @Override public int m_6331_() { return 384; }
            @Override public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) { return new NoiseColumn(-64, column); }
        };
        // A one-block piece that saves and places nothing; it only gives the starts a non-empty
        // piece list.
        StructurePiece piece = new StructurePiece(null, 0, new BoundingBox(0, 0, 0, 1, 1, 1)) {
            @Override protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) { }
            @Override public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                    RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pivot) { }
        };
        RandomSpreadStructurePlacement spread = new RandomSpreadStructurePlacement(8, 4, 77);
        // Both chunks come from the same placement and level seed; the one from 24 lies farther
        // ahead than the one from 16.
        ChunkPos start = spread.m_227008_(zone.m_7328_(), 0, 16);
        ChunkPos unloaded = spread.m_227008_(zone.m_7328_(), 0, 24);
        Holder.Reference<Structure> clam = Holder.Reference.m_255112_(null, ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("abyssal_ascent", "giant_clam")));
        clam.m_247654_(new Structure(new Structure.StructureSettings(HolderSet.m_205809_(deep), Map.of(), GenerationStep.Decoration.SURFACE_STRUCTURES, TerrainAdjustment.NONE)) {
            @Override protected Optional<GenerationStub> m_214086_(GenerationContext context) {
                // Generation yields a stub only at the far chunk, so the near start can be found
                // only through the start stored on its chunk below, and the far one only by asking
                // the generator.
                if (!context.f_226628_().equals(unloaded)) return Optional.empty();
                return Optional.of(new GenerationStub(new BlockPos(unloaded.m_151390_(), 11, unloaded.m_151393_()), pieces -> pieces.m_142679_(piece)));
            }
            @Override public StructureType<?> m_213658_() { return null; }
        });
        // The SCANNABLE tag is what puts this structure in the sonar's reports.
        clam.m_205769_(List.of(SonarStructures.SCANNABLE));
        ChunkGeneratorStructureState state = new ChunkGeneratorStructureState(null, zone.m_7328_(),
                List.of(Holder.m_205709_(new StructureSet(List.of(new StructureSet.StructureSelectionEntry(clam, 1)), spread))));
        NoiseGeneratorSettings noise = Worldgen.settings(DensityFunction.constant(0), 63, Blocks.f_50069_.m_49966_());
        // Swapping the End level's chunk source makes its chunks use this generator and structure
        // state.
        zone.setChunkSource(new ServerChunkCache(zone, floor, Worldgen.random(noise), state));
        // The near start is stored straight on its chunk, so its chunk is loaded and already holds
        // the start.
        zone.m_6325_(start.f_45578_, start.f_45579_).m_213792_(clam.m_203334_(), new StructureStart(clam.m_203334_(), start, 0, new PiecesContainer(List.of(piece))));

        Worldgen.fill(zone, -4, 28, -4, 4, 34, 4, Blocks.f_49990_);
        SubmarineEntity sub = add(new SubmarineEntity(ACEntityRegistry.SUBMARINE.get(), zone), zone, 0.5, 30, 0.5);
        ItemStack battery = new ItemStack(AbyssalAscentItems.URANIUM_BATTERY.get());
        UraniumBatteryItem.setCharge(battery, UraniumBatteryItem.CAPACITY);
        SubmarineBay.of(sub).m_6836_(SubmarineBay.FIRST_BATTERY, battery);
        // Slot 0 holds the sonar upgrade, which is what makes the ping look for structures.
        SubmarineBay.of(sub).m_6836_(0, new ItemStack(AbyssalAscentItems.SUBMARINE_SONAR_UPGRADE.get()));
        host.place(zone, 0.5, 30, 0.5);
        host.player.m_7998_(sub, true);
        channel.clearDeliveries();
        AbyssalNetwork.sendSonarPing();
        // Ticks up to 400 times until a list goes out, because the scan is queued and worked off
        // over server ticks.
        for (int i = 0; i < 400 && sent("SonarStructureList").isEmpty(); i++) host.tick();
        List<SimpleChannel.Delivery> lists = sent("SonarStructureList");
        assertEquals(1, lists.size(), "the queued cells resolve on the server ticks");
        List<?> found = (List<?>) component(lists.get(0).message(), "found");
        ResourceLocation id = clam.m_203543_().orElseThrow().m_135782_();
        // Both entries are reported at y 11 − 25 = −14; the near start's piece box sits at y 0 to
        // 1, so the y is not taken from that box.
        assertEquals(List.of(new SonarStructures.Found(id, start.m_151390_(), 11 - 25, start.m_151393_()),
                new SonarStructures.Found(id, unloaded.m_151390_(), 11 - 25, unloaded.m_151393_())), found);
        assertNull(zone.m_7726_().m_7131_(unloaded.f_45578_, unloaded.f_45579_), "the farther start is found without loading its chunk");

        // A second ping is answered from the cache at once.
        channel.clearDeliveries();
        // The 40 ticks clear the ping spacing; the assert follows the ping with no tick between,
        // so the answer comes straight from the cache.
        host.ticks(40);
        AbyssalNetwork.sendSonarPing();
        assertEquals(1, sent("SonarStructureList").size());

        // A ping answered from the cache drops the job an earlier pulse left queued, so no stale
        // list follows it.
        host.ticks(40);
        // This pulse at x 20000.5 queues a scan far from anything cached; the ping after it is
        // answered from the cache, and the 40 ticks that follow would let the queued job send a
        // second list had it been kept.
        SonarStructures.pulse(host.player, new Vec3(20000.5, 30, 0.5), new Vec3(0, 0, 1), 180);
        channel.clearDeliveries();
        AbyssalNetwork.sendSonarPing();
        host.ticks(40);
        assertEquals(1, sent("SonarStructureList").size());
    }

    @Test
    void aFarSonarRequestIsAnsweredWithTheBlocksItsRaysHit() throws ReflectiveOperationException {
        piloted(0.5, 30, 0.5, UraniumBatteryItem.CAPACITY);
        // A rock wall at z 30, spanning x -30 to 30 and y 10 to 50, stands across the rays' path
        // along +z.
        Worldgen.fill(host.overworld, -30, 10, 30, 30, 50, 30, Blocks.f_50069_);
        channel.clearDeliveries();
        Vec3 origin = new Vec3(0.5, 31, 0.5);
        // Pulse id 42; the rays are named by index {0, 1, 2, -1, 99999} with start distances in
        // sixteenths of a block {0, 0, 640, 0, 0}, so ray 2 begins 40 blocks out, beyond the wall
        // at 30.
        AbyssalNetwork.sendSonarFar(origin, new Vec3(0, 0, 1), 42L, new int[] {0, 1, 2, -1, 99999}, new int[] {0, 0, 16 * 40, 0, 0});
        host.tick();
        List<SimpleChannel.Delivery> hits = sent("SonarFarHits");
        assertEquals(1, hits.size());
        Object message = hits.get(0).message();
        assertEquals(42L, component(message, "pulse"));
        long[] positions = (long[]) component(message, "positions");
        int[] distances = (int[]) component(message, "distances");
        assertEquals(2, positions.length, "rays 0 and 1 hit the wall; ray 2 starts past it; bad indices are dropped");
        for (int i = 0; i < positions.length; i++) {
            // Each hit comes packed as a long and decodes to z 30, the wall.
            assertEquals(30, BlockPos.m_122022_(positions[i]).m_123343_());
            // Distances are in sixteenths: the wall is about 29.5 blocks from the origin at z 0.5,
            // and the window of 464 to 528 allows for rays that fan out.
            assertTrue(distances[i] >= 29 * 16 && distances[i] <= 33 * 16, "distance " + distances[i]);
        }
        // Too soon after the last request: no answer.
        channel.clearDeliveries();
        // The second request comes six ticks after the first (five, then the one below).
        host.ticks(5);
        AbyssalNetwork.sendSonarFar(origin, new Vec3(0, 0, 1), 43L, new int[] {0}, new int[] {0});
        host.tick();
        assertTrue(sent("SonarFarHits").isEmpty());
    }

    @Test
    void aSquidGrabbingThePilotHoldsTheSubmarineAndCannotHurtTheCrew() {
        SubmarineEntity sub = piloted(0.5, 30, 0.5, UraniumBatteryItem.CAPACITY);
        // The squid starts six blocks east of the submarine, within its grab reach.
        EntityGiantSquid squid = add(new EntityGiantSquid(AMEntityRegistry.GIANT_SQUID.get(), host.overworld), host.overworld, 6.5, 30, 0.5);
        squid.m_6710_(host.player);
        assertTrue(SquidLatch.mayGrab(squid));
        squid.setGrabbing(true);
        // The submarine is given a speed before the tick; a zero speed after it shows the hold.
        sub.m_20256_(new Vec3(0.4, 0, 0.2));
        host.tick();
        assertEquals(Vec3.f_82478_, sub.m_20184_(), "the grabbed submarine stops dead");
        assertTrue(SquidLatch.held(sub));
        DamageSource bite = squid.m_269291_().m_269333_(squid);
        // A false result means the bite did no damage.
        assertFalse(host.player.m_6469_(bite, 4.0F), "the crew is not hurt");

        // Out of reach a squid may not grab; a creative pilot is let go at once.
        squid.m_6034_(20.5, 30, 0.5);
        assertFalse(SquidLatch.mayGrab(squid));
        host.player.m_143403_(GameType.CREATIVE);
        // A single tick in creative is enough for the squid to let go and drop its target.
        host.tick();
        assertFalse(squid.isGrabbing());
        assertNull(squid.m_5448_());
        assertFalse(SquidLatch.held(sub));
    }

    @Test
    void aDarkSubmarineHidesItsCrewFromHuntersBeyondAThirdOfTheirRange() {
        SubmarineEntity sub = piloted(0.5, 30, 0.5, UraniumBatteryItem.CAPACITY);
        // An anglerfish hunting players as its own goal would, within its 32-block follow range.
        Anglerfish fish = add(AquamiraeRegistry.ANGLERFISH.get().m_20615_(host.overworld), host.overworld, 0.5, 30, 16.5);
        // An interval of 0 lets the goal look for a player every time it runs, and the true flag
        // needs line of sight; it is added at priority 1 to the fish's target goals.
        fish.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(fish, Player.class, 0, true, false, null));
        host.tick();
        // A third of 32 is about 10.7 blocks, so a crew 16 blocks away is hidden while the lights
        // are off; with lights on the fish finds the crew at the same distance.
        assertNull(fish.m_5448_(), "lights off, 16 blocks is too far to make the crew out");
        sub.setLightsOn(true);
        host.tick();
        assertSame(host.player, fish.m_5448_());
    }

    @Test
    void aPilotGettingOffHasTheSubmarinesPlaceSentAtOnceAndTwoTicksLater() {
        SubmarineEntity sub = piloted(0.5, 30, 0.5, 0);
        List<Packet<?>> received = host.player.f_8906_.f_9742_.sent();
        // The count before getting off is the baseline, since boarding may already have sent
        // teleports for this submarine.
        long before = teleports(received, sub);
        host.player.m_8127_();
        assertEquals(before + 1, teleports(received, sub));
        host.ticks(2);
        assertEquals(before + 2, teleports(received, sub));
    }

    /**
     * Counts the teleport packets that name this entity's id, reading the list while holding its
     * lock.
     */
    private static long teleports(List<Packet<?>> packets, Entity entity) {
        synchronized (packets) {
            return packets.stream().filter(each -> each instanceof ClientboundTeleportEntityPacket teleport
                    && teleport.m_133545_() == entity.m_19879_()).count();
        }
    }

    @Test
    void aSeatedPlayerCannotUseItemsBlocksEntitiesOrChorusFruit() {
        // The player is seated with a flat battery; the bans below depend only on being seated.
        piloted(0.5, 30, 0.5, 0);
        // A right click on the block under the seat; a listener sets the event's use-block result
        // to DENY.
        PlayerInteractEvent.RightClickBlock block = new PlayerInteractEvent.RightClickBlock(host.player, InteractionHand.MAIN_HAND,
                new BlockPos(0, 29, 0), new BlockHitResult(Vec3.f_82478_, net.minecraft.core.Direction.UP, new BlockPos(0, 29, 0), false));
        MinecraftForge.EVENT_BUS.post(block);
        assertEquals(Event.Result.DENY, block.getUseBlock());
        Anglerfish fish = add(AquamiraeRegistry.ANGLERFISH.get().m_20615_(host.overworld), host.overworld, 2.5, 30, 0.5);
        assertEquals(InteractionResult.FAIL, host.player.m_36157_(fish, InteractionHand.MAIN_HAND));
        // No stand-in method posts it: as the game posts it for a click on a point of the fish's body.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(host.player, InteractionHand.MAIN_HAND, fish, Vec3.f_82478_)));
        assertEquals(InteractionResult.FAIL, host.player.f_8941_.m_6261_(host.player, host.overworld, host.player.m_21205_(), InteractionHand.MAIN_HAND));
        assertTrue(MinecraftForge.EVENT_BUS.post(new EntityTeleportEvent.ChorusFruit(host.player, 9, 30, 9)));
        host.player.m_8127_();
        // Once the player is off, chorus fruit teleporting is no longer cancelled.
        assertFalse(MinecraftForge.EVENT_BUS.post(new EntityTeleportEvent.ChorusFruit(host.player, 9, 30, 9)));
    }

    @Test
    void sneakingAtASubmarineOpensItsBayWhichTakesOneOfEachUpgradeAndBatteries() {
        // The submarine is three blocks away, with no one aboard.
        SubmarineEntity sub = add(new SubmarineEntity(ACEntityRegistry.SUBMARINE.get(), host.overworld), host.overworld, 0.5, 30, 3.5);
        assertTrue(SubmarineBay.registered());
        // The sneak flag is set only around the interaction and cleared in finally, so no later
        // test starts sneaking.
        host.player.m_20260_(true);
        try {
            host.player.m_36157_(sub, InteractionHand.MAIN_HAND);
        } finally {
            host.player.m_20260_(false);
        }
        SubmarineBayMenu menu = assertInstanceOf(SubmarineBayMenu.class, host.player.f_36096_);
        ItemStack sonar = new ItemStack(AbyssalAscentItems.SUBMARINE_SONAR_UPGRADE.get());
        // Slot 1 takes a sonar while slot 0 is empty; once slot 0 holds one, slot 1 refuses a
        // second but still takes a speed upgrade.
        assertTrue(menu.m_38853_(1).m_5857_(sonar));
        menu.m_38853_(0).m_5852_(sonar);
        assertFalse(menu.m_38853_(1).m_5857_(sonar), "one of each upgrade");
        assertTrue(menu.m_38853_(1).m_5857_(new ItemStack(AbyssalAscentItems.SUBMARINE_SPEED_UPGRADE.get())));
        // The battery slot refuses an upgrade, takes a battery, and holds one at a time.
        assertFalse(menu.m_38853_(SubmarineBay.FIRST_BATTERY).m_5857_(sonar));
        assertTrue(menu.m_38853_(SubmarineBay.FIRST_BATTERY).m_5857_(new ItemStack(AbyssalAscentItems.URANIUM_BATTERY.get())));
        assertEquals(1, menu.m_38853_(SubmarineBay.FIRST_BATTERY).m_6641_());

        // A sub stocked with two batteries drops them, and its bay is empty afterwards.
        SubmarineEntity fresh = add(new SubmarineEntity(ACEntityRegistry.SUBMARINE.get(), host.overworld), host.overworld, 8.5, 30, 8.5);
        SubmarineBay.stock(fresh, 5);
        SubmarineBay.dropAll(fresh);
        // Counts item entities holding a battery within two blocks of the stocked submarine.
        long batteries = host.overworld.entities().stream().filter(each -> each instanceof ItemEntity item
                && item.m_32055_().m_150930_(AbyssalAscentItems.URANIUM_BATTERY.get()) && item.m_20270_(fresh) < 2).count();
        assertEquals(2, batteries);
        assertTrue(SubmarineBay.of(fresh).m_7983_());
    }

    @Test
    void upgradesSpeedTheSubmarineOnlyWhileItWorks() {
        SubmarineEntity sub = piloted(0.5, 30, 0.5, UraniumBatteryItem.CAPACITY);
        // With no upgrades the scale is 0.7; a speed upgrade in slot 1 raises it by half, to 1.05.
        assertEquals(0.7, SubmarineTuning.speedScale(sub), 1e-9);
        SubmarineBay.of(sub).m_6836_(1, new ItemStack(AbyssalAscentItems.SUBMARINE_SPEED_UPGRADE.get()));
        assertEquals(1.05, SubmarineTuning.speedScale(sub), 1e-9);
        assertTrue(SubmarineTuning.working(sub));
        // y 80 is above the filled volume, which tops out at 45.
        sub.m_6034_(0.5, 80, 0.5);
        assertFalse(SubmarineTuning.working(sub), "out of the water");
    }

    @Test
    void powerDrainsWhileCrewedMovingAndLitAndLightsGoOutWhenItIsGone() throws ReflectiveOperationException {
        SubmarineEntity sub = piloted(0.5, 30, 0.5, 1620);
        sub.setLightsOn(true);
        channel.clearDeliveries();
        // As MixinSubmarinePower runs it, at the end of each submarine tick.
        for (int i = 0; i < 10; i++) {
            // The first pass puts the submarine where it already is, so only nine of the ten
            // passes move it, which is the 9 × 4 below.
            sub.m_6034_(0.5, 30, 0.5 + i * 0.5);
            sub.m_8119_();
            SubmarinePower.tick(sub);
        }
        // 2 air + 3 lights, +4 for each tick it moved: 10 × 5 + 9 × 4 = 86, still pending.
        assertEquals((1620 - 86) / 324000F, SubmarinePower.fraction(sub), 1e-7);
        List<SimpleChannel.Delivery> power = sent("SubmarinePowerSync");
        // Ten ticks send one power sync, and it goes to the pilot.
        assertEquals(1, power.size());
        assertSame(host.player, power.get(0).player());
        // Standing still costs 5 a tick, so the 1534 left lasts about 307 ticks, within the
        // 400-tick cap; the loop stops once the lights go out.
        for (int i = 0; i < 400 && sub.areLightsOn(); i++) {
            sub.m_8119_();
            SubmarinePower.tick(sub);
        }
        assertFalse(sub.areLightsOn(), "no power, no lights");
        assertEquals(0F, SubmarinePower.fraction(sub));
        assertFalse(SubmarinePower.powered(sub));
        host.player.m_143403_(GameType.CREATIVE);
        assertTrue(SubmarinePower.powered(sub), "a creative pilot sails free");
    }

    @Test
    void aSubmarineLeavingTheBottomOfItsLayerCrossesWithItsCrewIntoTheNextOne() {
        ServerLevel sea = host.server.m_129880_(TestServer.ABYSSAL_SEA);
        // Links the overworld above the sea; stack() with no arguments in finally undoes this for
        // later tests.
        TestServer.stack(host.overworld.m_46472_(), sea.m_46472_());
        try {
            // At y -60 the submarine is still inside the overworld's layer.
            SubmarineEntity sub = piloted(0.5, -60, 0.5, UraniumBatteryItem.CAPACITY);
            host.tick();
            assertSame(host.overworld, sub.m_9236_(), "still inside its layer");
            // Dropping to y -70 takes it below the bottom of its layer.
            sub.m_6034_(0.5, -70, 0.5);
            host.tick();
            assertSame(sea, sub.m_9236_());
            assertSame(sea, host.player.m_9236_());
            assertNull(host.player.m_20202_(), "the crew travels beside the hull");
            host.ticks(5);
            assertSame(sub, host.player.m_20202_(), "and is seated again a few ticks later");
            assertTrue(sub.m_20186_() > 300, "it comes in at the top of the sea: " + sub.m_20186_());
        } finally {
            TestServer.stack();
        }
    }

    @Test
    void aSubmarineWreckedEjectsItsCrewDropsItsBayAndShakesNearbyScreens() throws ReflectiveOperationException {
        SubmarineEntity sub = piloted(0.5, 30, 0.5, UraniumBatteryItem.CAPACITY);
        // The sound count before the wreck is the baseline for the one sound the wreck adds.
        int sounds = host.overworld.sounds().size();
        channel.clearDeliveries();
        // Damage level 4 followed by one tick is what wrecks the submarine here.
        sub.setDamageLevel(4);
        host.tick();
        assertNull(host.player.m_20202_());
        assertTrue(SubmarineBay.of(sub).m_7983_());
        assertTrue(host.overworld.entities().stream().anyMatch(each -> each instanceof ItemEntity item
                && item.m_32055_().m_150930_(AbyssalAscentItems.URANIUM_BATTERY.get())));
        assertEquals(sounds + 1, host.overworld.sounds().size());
        List<SimpleChannel.Delivery> shake = sent("ScreenShake");
        assertEquals(1, shake.size());
        assertEquals(25, component(shake.get(0).message(), "ticks"));
        assertFalse(host.player.m_7998_(sub, true), "no boarding a wreck");

        // A killed submarine leaves five copper ingots instead of what it dropped itself, and Immersive Aircraft's parts.
        SubmarineEntity killed = add(new SubmarineEntity(ACEntityRegistry.SUBMARINE.get(), host.overworld), host.overworld, 20.5, 30, 20.5);
        // The submarine drops two ingots itself before it is killed; a total of exactly five
        // within three blocks shows those two were replaced, not added to.
        killed.m_19983_(new ItemStack(Items.f_151052_, 2));
        killed.m_142687_(Entity.RemovalReason.KILLED);
        int copper = host.overworld.entities().stream().filter(each -> each instanceof ItemEntity item && item.m_20270_(killed) < 3
                && item.m_32055_().m_150930_(Items.f_151052_)).mapToInt(each -> ((ItemEntity) each).m_32055_().m_41613_()).sum();
        assertEquals(5, copper);
        // The parts only need to be somewhere in the level, not near the killed submarine.
        for (Item part : List.of(immersive_aircraft.Items.STEEL_BOILER.get(), immersive_aircraft.Items.PROPELLER.get())) {
            assertTrue(host.overworld.entities().stream().anyMatch(each -> each instanceof ItemEntity item && item.m_32055_().m_150930_(part)));
        }
    }

    @Test
    void recordedSubmarineLightsAreSweptBackToWaterOrAir() {
        BlockPos wet = new BlockPos(3, 30, 3);
        BlockPos dry = new BlockPos(3, 70, 3);
        // The wet light at y 30 is set with the property true and the dry one at y 70 with
        // defaults; they are swept back to water and to air.
        host.overworld.m_46597_(wet, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153658_, true));
        host.overworld.m_46597_(dry, Blocks.f_152480_.m_49966_());
        // Both positions go into the level's record; within 20 ticks the sweep restores each block
        // and empties the record.
        SubmarineLightData data = SubmarineLightData.get(host.overworld);
        data.add(wet);
        data.add(dry);
        host.ticks(20);
        assertTrue(host.overworld.m_8055_(wet).m_60713_(Blocks.f_49990_), host.overworld.m_8055_(wet).toString());
        assertTrue(host.overworld.m_8055_(dry).m_60795_(), host.overworld.m_8055_(dry).toString());
        assertTrue(data.positions().isEmpty(), data.positions().toString());
    }

    @Test
    void hullAlertsFlashOncePerFiveDamageHoweverTheHitsAddUp() {
        // The count is the whole fives in the total: 4.99 gives 0, 5.0 gives 1, 10.0 gives 2.
        assertEquals(0, SubmarineAlert.flashes(4.99));
        assertEquals(1, SubmarineAlert.flashes(5.0));
        double taken = 0;
        // Five hits of 2.0 added one at a time give the same count as a single 10.0.
        for (int i = 0; i < 5; i++) taken += 2.0;
        assertEquals(SubmarineAlert.flashes(10.0), SubmarineAlert.flashes(taken));
        assertEquals(2, SubmarineAlert.flashes(taken));
    }
}
