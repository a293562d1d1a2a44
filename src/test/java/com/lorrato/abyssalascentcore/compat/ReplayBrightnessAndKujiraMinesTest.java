/*
 * The partner-mod jobs the other tests leave out, on the booted stand-in server: Replay Mod's
 * full brightness lifting the dark water (read by reflection through DarkWaterToggle), and a Bake
 * Kujira kept to the underwater mines once it has been inside them.
 */
package com.lorrato.abyssalascentcore.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cerbon.myths_of_the_sea.entity.MotsEntities;
import com.cerbon.myths_of_the_sea.entity.custom.bake_kujira.BakeKujiraEntity;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.debug.DarkWaterToggle;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;
import com.replaymod.extras.FullBrightness;
import com.replaymod.extras.ReplayModExtras;
import com.replaymod.replay.ReplayModReplay;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks two hooks on the shared booted server. DarkWaterToggle.disabled is true either when the
 * debug switch is set or when Replay Mod's full brightness is on while a replay plays, and the
 * test walks each of those states. The Bake Kujira test registers an empty underwater mines
 * structure, gives one chunk a start whose only piece is a box, floods the area, then moves the
 * whale and the player in and out of the box while ticking the server and reading the whale's
 * target and path.
 */
class ReplayBrightnessAndKujiraMinesTest {

    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
    }

    @Test
    void replayFullBrightnessLiftsTheDarkWaterOnlyWhileAReplayPlays() {
        // Replay Mod is present, but its static instances are not assigned yet, so the toggle
        // reads nothing that would lift the dark water.
        assertFalse(DarkWaterToggle.disabled(), "Replay Mod loaded but not set up: the dark water stays");
        FullBrightness brightness = new FullBrightness();
        ReplayModExtras.instance = new ReplayModExtras(brightness);
        // The static instances are assigned here, which is where the toggle looks them up.
        ReplayModReplay.instance = new ReplayModReplay();
        brightness.toggle();
        assertFalse(DarkWaterToggle.disabled(), "full brightness on, but no replay is playing");
        // Only once a replay is playing does full brightness turn the dark water off.
        ReplayModReplay.instance.startReplay();
        assertTrue(DarkWaterToggle.disabled());
        brightness.toggle();
        assertFalse(DarkWaterToggle.disabled(), "switched off in the replay");
        // The debug switch turns it off on its own, with full brightness already off.
        DarkWaterToggle.set(true);
        assertTrue(DarkWaterToggle.disabled(), "the debug switch still counts");
        DarkWaterToggle.set(false);
        // The switch is cleared and the replay stopped so later tests see the dark water again.
        ReplayModReplay.instance.forceStopReplay();
    }

    @Test
    void aKujiraThatWasInTheMinesDropsPreyOutsideThemAndSwimsBackHome() {
        // Never generates anything; it exists only so a start can be attached to a chunk under the
        // underwater mines key.
        Structure mines = new Structure(null) {
            @Override protected Optional<GenerationStub> m_214086_(GenerationContext context) { return Optional.empty(); }
            @Override public StructureType<?> m_213658_() { return null; }
        };
        // Registered under abyssal_ascent:underwater_mines, which is how the hook finds the
        // structure.
        BuiltInRegistries.registry(Registries.f_256944_).register(
                ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("abyssal_ascent", "underwater_mines")), mines);
        // The mines span x and z 3000 to 3031 and y 20 to 40; the whale at 3010 is inside, the
        // player at 3060 outside.
        StructurePiece tunnel = new StructurePiece(null, 0, new BoundingBox(3000, 20, 3000, 3031, 40, 3031)) {
            @Override protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) { }
            @Override public void m_213694_(WorldGenLevel at, StructureManager structures, ChunkGenerator generator,
                    RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) { }
        };
        ChunkPos chunk = new ChunkPos(new BlockPos(3000, 0, 3000));
        // The start goes only in the chunk holding (3000, 0, 3000), since that is where the hook
        // looks.
        host.overworld.m_6325_(chunk.f_45578_, chunk.f_45579_).m_213792_(mines,
                new StructureStart(mines, chunk, 0, new PiecesContainer(List.of(tunnel))));
        // Water from x 2990 to 3080 covers both the mines and the spots outside where the player
        // and the whale are placed.
        Worldgen.fill(host.overworld, 2990, 20, 2990, 3080, 40, 3040, Blocks.f_49990_);

        BakeKujiraEntity whale = new BakeKujiraEntity(MotsEntities.BAKE_KUJIRA.get(), host.overworld);
        whale.m_6034_(3010.5, 30, 3010.5);
        host.overworld.m_7967_(whale);
        host.place(host.overworld, 3060.5, 30, 3010.5);
        whale.m_6710_(host.player);
        host.tick(); // its tick 0: seen inside, home kept
        // Once the whale has been inside, a target outside the mines is dropped at its next check.
        assertNull(whale.m_5448_(), "the player outside the mines is let go");
        whale.m_6710_(host.player);
        assertNull(whale.m_5448_(), "and may not be taken again");
        // x 3020 is inside the mines, so this time the target holds.
        host.place(host.overworld, 3020.5, 30, 3010.5);
        whale.m_6710_(host.player);
        assertEquals(host.player, whale.m_5448_(), "inside the mines the chase is on");

        // Carried out of the mines, it drops its prey and swims back to where it last was inside.
        whale.m_6034_(3050.5, 30, 3010.5);
        host.ticks(10); // checked again on its tick 10
        assertNull(whale.m_5448_());
        // The path leads to the block of its last inside position, (3010, 30, 3010), not to the
        // player.
        assertEquals(new BlockPos(3010, 30, 3010), whale.m_21573_().m_26570_().m_77406_());
        assertSame(host.overworld, whale.m_9236_());
        host.overworld.removeEntity(whale);
        // The whale is removed and the player returned to spawn for the other tests.
        host.place(host.overworld, 0.5, 64, 0.5);
    }
}
