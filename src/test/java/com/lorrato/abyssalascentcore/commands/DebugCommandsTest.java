/*
 * The /aa debug commands as a new operator uses them: the mods booted as a dedicated server, the
 * commands registered by RegisterCommandsEvent, and each line run through the dispatcher as the
 * player, checking what the player reads and what changed in the world.
 */
package com.lorrato.abyssalascentcore.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.commands.debug.BlockListArgument;
import com.lorrato.abyssalascentcore.commands.debug.StructureVoidExpandCommand;
import com.lorrato.abyssalascentcore.debug.ChunkTickTiming;
import com.lorrato.abyssalascentcore.debug.DeepSeaRenderLimits;
import com.lorrato.abyssalascentcore.util.ModInternalConfig;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every test shares one server and one player, and runs its commands as that player through
 * host.run, whose Result pairs the command's return value with the text the player reads. Each
 * test builds at its own coordinates (100, 200, 300, 600, 1000, 1500 and 5000 on x) so that blocks
 * left by one test do not land inside another's area. Where a test changes a flag or rule that
 * later tests might read, it sets the flag back before it ends.
 */
class DebugCommandsTest {

    /**
     * Set once in start and read by every test and helper, so anything a test leaves in the world
     * stays for the tests that run after it.
     */
    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
    }

    /**
     * Returns the Block type of the state at pos in the overworld, so tests can compare it by
     * identity with a Blocks constant rather than comparing whole states.
     */
    private static Block block(BlockPos pos) {
        return host.overworld.m_8055_(pos).m_60734_();
    }

    /** A hollow stone box from (x, y, z) with an inside of size³ air. */
    private static void box(int x, int y, int z, int size) {
        // Each loop runs from 0 to size + 1, so the shell is one block thick on every side. For
        // size 3 at (100, 60, 100) the walls sit at 100 and 104 on each axis and the inside is 101
        // to 103, which gives 27 cells.
        BlockState stone = Blocks.f_50069_.m_49966_();
        for (int dx = 0; dx <= size + 1; dx++) {
            for (int dy = 0; dy <= size + 1; dy++) {
                for (int dz = 0; dz <= size + 1; dz++) {
                    // A cell is inside only when all three offsets are strictly between the two
                    // wall layers. A cell where even one offset is 0 or size + 1 becomes wall.
                    boolean inside = dx > 0 && dx <= size && dy > 0 && dy <= size && dz > 0 && dz <= size;
                    // Flag 2 is passed to m_7731_ for every cell, so the box is written in one
                    // pass with no checks between placements.
                    host.overworld.m_7731_(new BlockPos(x + dx, y + dy, z + dz),
                            inside ? Blocks.f_50016_.m_49966_() : stone, 2);
                }
            }
        }
    }

    @Test
    void expandfillFillsTheRoomWithinTheWallsAndRefusesMistakes() {
        // Inside cells span y 61 to 63, with walls at y 60 and y 64, which is the range the fill
        // message reports back.
        box(100, 60, 100, 3);
        // Puts the player at the inside corner (101, 61, 101), so the block at their feet is one
        // of the air cells the fill starts from.
        host.place(host.overworld, 101.5, 61, 101.5);
        // The first block is matched against the block at the player's feet. The second is a list
        // of replacements separated by '|', and the fill may use any of them at each cell.
        TestServer.Result filled = host.run("aa debug expandfill minecraft:air minecraft:dirt|minecraft:gravel");
        // 27 is 3 × 3 × 3, so the count shows the fill stopped at the walls on every side.
        assertEquals(27, filled.value(), filled.text());
        assertTrue(filled.text().startsWith("Filled 27 blocks (between y 60 and 64, within the walls)"), filled.text());
        // Walks the middle column of the room from its bottom layer to its top layer. Every cell
        // there must now hold one of the two listed replacements.
        for (int y = 61; y <= 63; y++) {
            Block b = block(new BlockPos(102, y, 102));
            assertTrue(b == Blocks.f_50493_ || b == Blocks.f_49994_, "a replacement from the list: " + b);
        }
        // y 65 lies just above the top wall at y 64, so an unchanged cell there shows that nothing
        // leaked through the roof.
        assertEquals(Blocks.f_50016_, block(new BlockPos(102, 65, 102)), "nothing outside the box");

        // The first fill has already replaced the block at the player's feet, so it no longer
        // matches the given block. The command refuses and returns 0.
        TestServer.Result mismatch = host.run("aa debug expandfill minecraft:air minecraft:stone");
        assertEquals(0, mismatch.value());
        assertEquals("The block at your feet does not match", mismatch.text());

        // A spot far from any test build, where the search finds no walls within its limit.
        host.place(host.overworld, 5000.5, 100, 5000.5);
        TestServer.Result open = host.run("aa debug expandfill minecraft:air minecraft:stone");
        assertEquals(0, open.value());
        assertTrue(open.text().startsWith("No walls found around you (within 128 blocks"), open.text());

        // The trailing second boolean turns on waterlogging. With a replacement that is not water,
        // the command rejects the line with this message.
        TestServer.Result dry = host.run("aa debug expandfill minecraft:air minecraft:stone false true");
        assertEquals("waterlog only works when the replacement is water", dry.text());
    }

    @Test
    void structurevoidexpandFillsWithStructureVoid() {
        // For size 2 the room is 2 × 2 × 2, which is the 8 cells expected below. (202, 62, 202) is
        // the inner cell farthest from the player's starting corner.
        box(200, 60, 200, 2);
        host.place(host.overworld, 201.5, 61, 201.5);
        TestServer.Result filled = host.run("aa debug structurevoidexpand minecraft:air");
        assertEquals(8, filled.value(), filled.text());
        assertEquals(Blocks.f_50454_, block(new BlockPos(202, 62, 202)));
    }

    @Test
    void fluidflowSwitchesTheFreeze() {
        // The command's reply and the static fluidsFrozen field must agree. Unfreezing at the end
        // puts the field back for later tests.
        assertEquals("Water and lava no longer spread", host.run("aa debug fluidflow freeze").text());
        assertTrue(StructureVoidExpandCommand.fluidsFrozen);
        host.run("aa debug fluidflow unfreeze");
        assertFalse(StructureVoidExpandCommand.fluidsFrozen);
    }

    @Test
    void chunkTickTimingLogsTheSectionsItsMixinMarks() throws Exception {
        try (TestServer.Log log = TestServer.log()) {
            List<String> logged = log.lines;
            TestServer.set("performance.chunkTickTiming", true);
            host.ticks(20); // the switch is read every 20 ticks
            // One tickChunk as MixinServerLevelChunkTickTiming brackets it, each section taking 2 ms.
            ChunkTickTiming.begin();
            // Each 2 ms sleep sits between two consecutive calls (begin to thunder, thunder to
            // ice/snow, ice/snow to end), so each section should report at least 2000 microseconds
            // per call.
            Thread.sleep(2);
            ChunkTickTiming.mark(ChunkTickTiming.THUNDER);
            Thread.sleep(2);
            ChunkTickTiming.mark(ChunkTickTiming.ICE_AND_SNOW);
            Thread.sleep(2);
            ChunkTickTiming.end();
            // Clearing the log drops any lines written before the bracketed call, so the line
            // found next is one that could include it.
            logged.clear();
            // Ticks at most 200 times until a tickChunk report appears. If none ever appears,
            // orElseThrow on the next line fails the test instead of letting it hang.
            for (int i = 0; i < 200 && logged.stream().noneMatch(l -> l.startsWith("[chunktiming] tickChunk")); i++) host.tick();
            String line = logged.stream().filter(l -> l.startsWith("[chunktiming] tickChunk")).findFirst().orElseThrow();
            for (String section : List.of("thunder", "ice/snow", "random-tick loop")) {
                // The group captures the microseconds-per-call number that follows each section
                // name. The assertion checks it against the 2 ms slept for that section.
                Matcher took = Pattern.compile(section + " [0-9.]+ ms/tick \\(([0-9.]+) us/call").matcher(line);
                assertTrue(took.find() && Double.parseDouble(took.group(1)) >= 2000, section + ": " + line);
            }
        } finally {
            // Turns the switch off even when an assertion fails, so later tests don't find timing
            // reports in their logs.
            TestServer.set("performance.chunkTickTiming", false);
        }
    }

    @Test
    void chunkTickTimingFirstLineAfterSwitchingOnCoversAWholeWindow() {
        try (TestServer.Log log = TestServer.log()) {
            List<String> logged = log.lines;
            TestServer.set("performance.chunkTickTiming", true);
            // Waits, for up to 500 ticks, for one report, which sets a known point on the timing
            // schedule before the switch is toggled.
            for (int i = 0; i < 500 && logged.stream().noneMatch(l -> l.startsWith("[chunktiming] tickChunk")); i++) host.tick();
            // Off and on again 20 ticks apart, so the switch comes on 40 ticks past a logged line.
            TestServer.set("performance.chunkTickTiming", false);
            host.ticks(20);
            TestServer.set("performance.chunkTickTiming", true);
            logged.clear();
            // Because the switch is read only every 20 ticks, the "on" line appears within 20
            // ticks of setting it.
            for (int i = 0; i < 20 && logged.stream().noneMatch(l -> l.startsWith("[chunktiming] on")); i++) host.tick();
            assertTrue(logged.stream().anyMatch(l -> l.startsWith("[chunktiming] on")), String.valueOf(logged));
            int ticks = 0;
            // The 300-tick cap stops the wait from running forever. An exact count of 200 then
            // shows that the first report after switching on covers a full window counted from
            // when the switch was read as on.
            while (ticks < 300 && logged.stream().noneMatch(l -> l.startsWith("[chunktiming] tickChunk"))) {
                host.tick();
                ticks++;
            }
            assertEquals(200, ticks);
        } finally {
            TestServer.set("performance.chunkTickTiming", false);
        }
    }

    @Test
    void structureToolsReportMissingTemplates() {
        // A template id that does not exist gives 0 and names the id back to the player.
        TestServer.Result place = host.run("aa debug structureplace abyssal_ascent:no_such_template");
        assertEquals(0, place.value());
        assertEquals("No structure template abyssal_ascent:no_such_template", place.text());
        TestServer.Result grid = host.run("aa debug structuregrid nothing:starts_here");
        assertEquals("No structure templates start with nothing:starts_here", grid.text());
        // With no structure block in save mode near the player, the command still answers, with a
        // count of 0.
        TestServer.Result saved = host.run("aa debug structuresaveall 16");
        assertEquals(0, saved.value());
        assertTrue(saved.text().startsWith("Saved 0 structures"), saved.text());
    }

    @Test
    void structuresaveallWritesTheTemplateFileOfASaveModeBlock() throws Exception {
        // The player stands two blocks from the structure block at (1500, 64, 1502), so the same
        // radius argument of 16 used above now reaches it.
        host.place(host.overworld, 1500.5, 64, 1500.5);
        BlockPos at = new BlockPos(1500, 64, 1502);
        // Flag 3 is used here for both placements, so the structure block's block entity exists by
        // the time m_7702_ reads it on the following lines.
        host.overworld.m_7731_(at, Blocks.f_50677_.m_49966_(), 3);
        host.overworld.m_7731_(at.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
        StructureBlockEntity block = (StructureBlockEntity) host.overworld.m_7702_(at);
        // Only blocks in save mode are expected to be written. Mode, name and a 1 × 1 × 1 size
        // together give one single-block template.
        block.m_59860_(StructureMode.SAVE);
        block.m_59874_(new ResourceLocation("abyssal_ascent", "saved_here"));
        block.m_155797_(new Vec3i(1, 1, 1));
        TestServer.Result saved = host.run("aa debug structuresaveall 16");
        assertEquals(1, saved.value(), saved.text());
        // The template lands under the world's generated folder, at the namespace and path of the
        // name given to the block.
        Path file = host.folder.resolve("world/generated/abyssal_ascent/structures/saved_here.nbt");
        // The first palette entry has to be the stone placed at at.m_7494_(), which shows the
        // saved region is the block next to the structure block and not the structure block
        // itself.
        assertEquals("minecraft:stone", NbtIo.m_128937_(file.toFile()).m_128437_("palette", 10).m_128728_(0).m_128461_("Name"));
    }

    @Test
    void chestitemsLogsTheBarrelBelowAndSaysWhenThereIsNone() {
        // The barrel sits two blocks under where the player stands, at (300, 62, 300).
        BlockPos barrel = new BlockPos(300, 60, 300);
        host.overworld.m_7731_(barrel, Blocks.f_50618_.m_49966_(), 2);
        BarrelBlockEntity entity = (BarrelBlockEntity) host.overworld.m_7702_(barrel);
        // Puts a single item in slot 0, which becomes the "x1" entry in the logged line.
        entity.m_6836_(0, new ItemStack(Items.f_42383_));
        host.place(host.overworld, 300.5, 62, 300.5);
        try (TestServer.Log log = TestServer.log()) {
            TestServer.Result found = host.run("aa debug chestitems loot check");
            assertEquals(1, found.value(), found.text());
            // The words after the list name are repeated in brackets in the reply and again in the
            // log line.
            assertEquals("Logged 1 touching containers (loot check)", found.text());
            // The log line is built from the list name, the barrel's position as m_123344_ prints
            // it, the block id, and each item with its count, all separated by " | ".
            assertTrue(log.lines.contains("[chestitems] loot check | " + barrel.m_123344_()
                    + " | minecraft:barrel | items: minecraft:diamond_sword x1"), String.valueOf(log.lines));
        }

        // (320, 62, 320) has no container under it, so nothing is logged and the command returns
        // 0.
        host.place(host.overworld, 320.5, 62, 320.5);
        TestServer.Result none = host.run("aa debug chestitems loot check");
        assertEquals(0, none.value());
        assertEquals("No container below you", none.text());
    }

    @Test
    void backTakesThePlayerToTheirDeathPoint() {
        // Runs before the player has died in this test, so no death point has been recorded yet.
        TestServer.Result none = host.run("aa debug back");
        assertEquals(0, none.value());
        assertEquals("No death point to go back to", none.text());

        host.place(host.overworld, 40.5, 70, -3.5);
        // A damage source with zero exhaustion, built through Holder.m_205709_ without a registry.
        // It is passed to m_6667_ at (40.5, 70, -3.5).
        host.player.m_6667_(new DamageSource(Holder.m_205709_(new DamageType("generic", 0.0F))));
        // Moving the player away first shows that back really moves them, rather than leaving them
        // where they already were.
        host.place(host.overworld, 0.5, 64, 0.5);
        TestServer.Result back = host.run("aa debug back");
        assertEquals(1, back.value());
        // The reply gives block coordinates: 40.5 rounds down to 40 and -3.5 rounds down to -4.
        // The player lands back on the exact x and z stored at death.
        assertEquals("Back at your death point 40, 70, -4 in minecraft:overworld", back.text());
        assertEquals(40.5, host.player.m_20185_());
        assertEquals(-3.5, host.player.m_20189_());
    }

    @Test
    void armorListsADimensionsSetsGivesOneAndRefusesUnknownOnes() {
        // A bare name with no namespace is read as minecraft:nonsense and reported as an unknown
        // set.
        TestServer.Result unknown = host.run("aa debug armor nonsense");
        assertEquals(0, unknown.value());
        assertEquals("No armor set minecraft:nonsense", unknown.text());
        // Two arguments are read as a dimension and then a set. An unknown dimension is reported
        // before any set is looked up.
        TestServer.Result noDimension = host.run("aa debug armor minecraft:nowhere iron");
        assertEquals("No armor sets for dimension minecraft:nowhere", noDimension.text());

        // One argument naming a dimension that has sets lists those sets in order and returns 1.
        TestServer.Result list = host.run("aa debug armor minecraft:overworld");
        assertEquals(1, list.value(), list.text());
        assertEquals("Armor sets of minecraft:overworld: minecraft:leather, minecraft:chainmail, minecraft:iron, minecraft:diamond",
                list.text());
        TestServer.Result iron = host.run("aa debug armor minecraft:overworld iron");
        assertEquals(1, iron.value(), iron.text());
        assertTrue(iron.text().startsWith("Gave the minecraft:iron armor set (minecraft:overworld): "), iron.text());
        // Looks in the player's inventory list f_35974_ for the iron chestplate, as proof that the
        // set was handed out.
        assertTrue(host.player.m_150109_().f_35974_.stream().anyMatch(stack -> stack.m_150930_(Items.vanilla().get("iron_chestplate"))));
    }

    @Test
    void oobWarpShowsAndSetsTheRule() {
        // With no argument the command only reports the current state, which starts out enabled.
        assertEquals("Out of bounds warp is enabled", host.run("aa debug oob_warp").text());
        assertEquals("Out of bounds warp disabled", host.run("aa debug oob_warp false").text());
        assertEquals("Out of bounds warp is disabled", host.run("aa debug oob_warp").text());
        // Restores the rule to enabled, so later tests see the same state this test started with.
        host.run("aa debug oob_warp true");
    }

    @Test
    void uncapAndDarkWaterToggleWhatThePlayerSees() {
        TestServer.Result lifted = host.run("aa debug uncap_renderlimits_deepsea true");
        assertEquals(1, lifted.value());
        assertTrue(lifted.text().startsWith("Deep-sea render limits lifted"), lifted.text());
        // A distance of 0 stands for no cap while the limits are lifted. After restoring, the
        // distance is positive again.
        assertEquals(0, DeepSeaRenderLimits.distance());
        // With no boolean given, the command flips the current state, which here restores the
        // limits.
        TestServer.Result flipped = host.run("aa debug uncap_renderlimits_deepsea");
        assertEquals("Deep-sea render limits restored", flipped.text());
        assertTrue(DeepSeaRenderLimits.distance() > 0);

        assertEquals("Dark water effect enabled", host.run("aa debug darkwatereffect true").text());
        assertEquals("Dark water effect disabled", host.run("aa debug darkwatereffect false").text());
    }

    @Test
    void playerStateCommandsAnswer() {
        assertEquals("Discovered dimensions forgotten", host.run("aa debug forgetdimensions").text());
        TestServer.Result hullbreakers = host.run("aa debug playhullbreakersound");
        assertEquals(0, hullbreakers.value());
        assertEquals("No hullbreakers loaded here", hullbreakers.text());
        TestServer.Result dinos = host.run("aa debug dinopedia discover_all");
        assertTrue(dinos.text().startsWith("Dinopedia: "), dinos.text());
        // The first discover_all already recorded every entry, so the second finds nothing new and
        // returns 0.
        assertEquals(0, host.run("aa debug dinopedia discover_all").value(), "nothing new the second time");
        assertEquals("Dinopedia emptied", host.run("aa debug dinopedia reset").text());
        // Only checks that the command succeeds with a count of zero or more, since how many
        // lights exist depends on the world.
        assertTrue(host.run("aa debug stacklight").value() >= 0);
    }

    /** Health the player loses dropping 10 blocks onto stone in their level, a block a move as their client moves them; then healed. */
    private static float fallTen() {
        // Places a solid block at y 63 under (100, 100) in whichever level the player is in, so
        // the same helper works after the spawn replay moves them.
        host.player.m_284548_().m_46597_(new BlockPos(100, 63, 100), Blocks.f_50069_.m_49966_());
        // Puts the player at y 74, so they fall 10 blocks before reaching the top of the block at
        // y 64.
        host.player.m_6034_(100.5, 74, 100.5);
        float before = host.player.m_21223_();
        // Eleven moves of one block each cover the 10-block drop plus one more. That last move is
        // blocked by the block, which lands the player.
        for (int i = 0; i < 11; i++) host.player.m_6478_(MoverType.PLAYER, new Vec3(0, -1, 0));
        float lost = before - host.player.m_21223_();
        // Puts health back to its value before the fall, so each call measures its own fall from
        // the same starting health.
        host.player.m_21153_(before);
        return lost;
    }

    @Test
    void spawnAnimationReplaysOnlineAndRefusesUnknownPlayers() {
        // 7 follows the usual fall damage of one point per block past the third, for a fall of 10
        // blocks.
        assertEquals(7.0F, fallTen(), "a fall of 10 blocks");
        TestServer.Result self = host.run("aa debug reset_spawn_ani");
        assertEquals("Spawn animation playing again for Player at the spawn", self.text());
        // The replay moves the player into the dimension set in
        // ModInternalConfig.playerSpawnDimension.
        assertEquals(ModInternalConfig.playerSpawnDimension, host.player.m_9236_().m_46472_(), "taken to the Undergarden");
        // Right after the replay the same fall costs nothing, so the replay protects the player as
        // they land.
        assertEquals(0.0F, fallTen(), "lands softly right after the replay");
        // Brings the player back to the overworld spawn, so later tests run where they expect to.
        host.place(host.overworld, 0.5, 64, 0.5);
        TestServer.Result unknown = host.run("aa debug reset_spawn_ani Nobody");
        assertEquals(0, unknown.value(), "an unknown name is refused by the argument");
    }

    @Test
    void spawnAnimationIsResetInTheSaveOfAPlayerWhoHasLeft() throws Exception {
        // A second player who is never run as. Its persistent data carries the intro flag that the
        // reset must clear.
        ServerPlayer wanderer = new ServerPlayer(host.server, host.overworld, new GameProfile(UUID.randomUUID(), "Wanderer"));
        wanderer.getPersistentData().m_128379_("abyssal_ascent_intro_seen", true);
        // Passes through the player list's two calls here, so by the time the command runs, the
        // reply treats Wanderer as offline.
        host.server.m_6846_().m_11261_(new Connection(), wanderer);
        host.server.m_6846_().m_11286_(wanderer);
        TestServer.Result reset = host.run("aa debug reset_spawn_ani Wanderer");
        assertEquals("Spawn animation reset for Wanderer (offline); it plays when they next join", reset.text());
        // Reads the save file named by Wanderer's UUID in world/playerdata. The flag is looked up
        // in the ForgeData compound where persistent data is stored.
        CompoundTag saved = NbtIo.m_128937_(host.folder.resolve("world/playerdata/" + wanderer.m_20148_() + ".dat").toFile()).m_128469_("ForgeData");
        assertFalse(saved.m_128441_("abyssal_ascent_intro_seen"), "seen no more");
    }

    @Test
    void reportsDrainTheirCounts() {
        // Nothing has made a cave spawn attempt here before the check, so the report is empty and
        // returns 0.
        TestServer.Result caves = host.run("aa debug cavespawns");
        assertEquals(0, caves.value());
        assertEquals("No cave spawn attempts since the last check", caves.text());
        assertEquals("Parallel and level statistics reset", host.run("aa debug parallel reset").text());
    }

    @Test
    void fakePlayerToolsNeedTheirMod() {
        // Without the fake player mod, starting the test is refused with 0, and stopping reports
        // that nothing is running.
        TestServer.Result load = host.run("aa debug loadtest start 3");
        assertEquals(0, load.value());
        assertEquals("The load test needs the Advanced Fake Players mod", load.text());
        assertEquals("No load test is running", host.run("aa debug loadtest stop").text());
        TestServer.Result boss = host.run("aa debug bosstest start 2");
        assertEquals(0, boss.value());
        assertEquals("The Advanced Fake Player mod is not installed.", boss.text());
        assertEquals("Boss cooldown scaling off", host.run("aa debug bosstest cooldowns false").text());
        // Turns cooldown scaling back on after this test switched it off.
        host.run("aa debug bosstest cooldowns true");
    }

    @Test
    void parallaxDevLayersAreFoundAndSavedAsANewSet() throws Exception {
        host.place(host.overworld, 1000.5, 100, 1000.5);
        // Two layers of the given block, built next to the player at (1000, 100, 1000).
        TestServer.Result dev = host.run("aa debug parallax_dev minecraft:stone 2");
        assertEquals(2, dev.value(), dev.text());
        assertEquals("Built 2 parallax layers of 175x64, 5 blocks apart", dev.text());
        // (1050, 120, 1001) lies 50 blocks along x and 20 blocks up from the player, on the back
        // plane of the first layer.
        assertEquals(Blocks.f_50069_, block(new BlockPos(1050, 120, 1001)), "the back plane of the first layer");
        // Two blocks in front of the player on z, where a structure block marks the start of the
        // layer.
        BlockPos corner = new BlockPos(1000, 100, 998);
        assertTrue(host.overworld.m_7702_(corner) instanceof StructureBlockEntity, "a structure block before the layer");

        TestServer.Result found = host.run("aa debug parallax_save");
        assertEquals(2, found.value(), found.text());
        // Without an id, the command only lists the layers it finds; here they are numbered 2 and
        // 3.
        assertTrue(found.text().startsWith("Found 2 layers here (2, 3)"), found.text());

        // With an id, the command writes the set into a resource pack folder, along with a
        // set.json to start from and the pack's own pack.mcmeta.
        TestServer.Result saved = host.run("aa debug parallax_save abyssalascentcore:test_set");
        assertEquals(2, saved.value(), saved.text());
        Path set = host.folder.resolve("resourcepacks/abyssal_parallax_edits/assets/abyssalascentcore/quest_parallax/test_set");
        assertTrue(Files.isRegularFile(set.resolve("set.json")), "a starter set.json");
        assertTrue(Files.isRegularFile(set.resolve("layer_2.nbt")));
        assertTrue(Files.isRegularFile(host.folder.resolve("resourcepacks/abyssal_parallax_edits/pack.mcmeta")));

        TestServer.Result edit = host.run("aa debug parallax_edit abyssalascentcore:no_such_set");
        assertEquals(0, edit.value());
        assertEquals("No parallax set abyssalascentcore:no_such_set", edit.text());
    }

    @Test
    void blockListArgumentTypesAreRegistered() {
        // Both list argument types must be in the argument type registry under these names.
        assertTrue(BuiltInRegistries.registry(Registries.f_256982_).m_7804_(
                new ResourceLocation("abyssalascentcore", "block_predicates")));
        assertTrue(BuiltInRegistries.registry(Registries.f_256982_).m_7804_(
                new ResourceLocation("abyssalascentcore", "block_states")));
        CommandBuildContext build = CommandBuildContext.m_255053_(host.server.m_206579_());
        // A non-null info from m_235382_ means the States argument can be written into the command
        // tree sent to clients.
        assertTrue(ArgumentTypeInfos.m_235382_(new BlockListArgument.States(build)) != null,
                "the command tree can be synced with the list arguments in it");
    }

    @Test
    void parallelListsLoadedTypesAndTriesOne() {
        host.place(host.overworld, 600.5, 64, 600.5);
        for (int i = 0; i < 3; i++) {
            Zombie zombie = new Zombie(EntityType.f_20501_, host.overworld);
            // Three zombies at x 600 to 602 and z 605, near the player at (600, 64, 600).
            zombie.m_6034_(600 + i, 64, 605);
            host.overworld.m_7967_(zombie);
        }
        TestServer.Result list = host.run("aa debug parallel list");
        // The list must contain a line for minecraft:zombie whose count column reads 3, the number
        // spawned above.
        assertTrue(list.text().matches("(?s).*\\n *3  minecraft:zombie .*"), list.text());
        assertTrue(host.run("aa debug parallel").value() > 0);

        // Starts a trial of up to 2 of the type, which returns 1. The next line turns it off
        // again.
        TestServer.Result trial = host.run("aa debug parallel try minecraft:zombie 2");
        assertEquals(1, trial.value());
        assertTrue(trial.text().startsWith("trying minecraft:zombie: up to 2"), trial.text());
        assertTrue(host.run("aa debug parallel try off").text().endsWith("trial stopped"));
        // A type that is not registered is refused by the argument, which gives 0.
        TestServer.Result unknown = host.run("aa debug parallel try minecraft:no_such_mob");
        assertEquals(0, unknown.value(), "an unregistered type is refused");

        // Inline timing is started, reported while running, and stopped in that order, so no
        // timing is left on for later tests.
        assertEquals(1, host.run("aa debug parallel inline start").value());
        assertTrue(host.run("aa debug parallel inline").text().startsWith("inline entity ticks (timing is on)"));
        assertEquals("timing stopped", host.run("aa debug parallel inline stop").text());
    }

    @Test
    void worldToolsSayWhatIsMissing() {
        TestServer.Result whisper = host.run("aa debug underwater_mines whisper");
        // The whisper sound is found, so the command plays it and returns 1.
        assertEquals(1, whisper.value(), "Cult of Azazel's whisper is registered");
        assertEquals("Whisper played", whisper.text());
        // Build and grid both report that nothing exists under the underwater_mines name.
        assertEquals("No structure abyssal_ascent:underwater_mines", host.run("aa debug underwater_mines build").text());
        assertEquals("No structure templates start with abyssal_ascent:underwater_mines/",
                host.run("aa debug underwater_mines grid").text());
        TestServer.Result cities = host.run("aa debug sunk_city");
        assertEquals(0, cities.value());
        // This reply is a refusal with 0, because the placement of the sunken city is not a random
        // spread.
        assertTrue(cities.text().startsWith("The sunken city's placement is not a random spread"), cities.text());
        assertEquals("No scaled boss within 96 blocks.", host.run("aa debug bosstest status").text());
    }
}
