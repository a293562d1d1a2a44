/*
 * The density functions noise settings name: each is read through its registered codec and
 * sampled at points of a stand-in context.
 */
package com.lorrato.abyssalascentcore.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.worldgen.structures.StructureMask;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.DensityFunction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Decodes density functions by id and samples them at points built here.
 */
class DensityFunctionsTest {

    /** A sampling point that carries its chunk's mask zones, as the noise chunk does. */
    private record Masked(int m_207115_, int m_207114_, int m_207113_, List<StructureMask.Zone> zones)
            implements DensityFunction.FunctionContext, StructureMask.Holder {
        @Override
        public List<StructureMask.Zone> aacore$maskZones() {
            return zones;
        }

        /**
         * Left empty so a point's zones stay fixed as given.
         */
        @Override
        public void aacore$setMaskZones(List<StructureMask.Zone> ignored) {
        }
    }

    @BeforeAll
    static void boot() {
        Worldgen.boot();
    }

    /**
     * Looks up a density codec in Registries.f_256746_ under abyssal_ascent:id and decodes the
     * config.
     */
    private static DensityFunction density(String id, String config) {
        return Worldgen.decode(Worldgen.entry(Registries.f_256746_, id), config);
    }

    @Test
    void structureMaskRisesTowardTheChunksZones() {
        DensityFunction mask = density("structure_mask", "{'margin':16}");
        List<StructureMask.Zone> circle = List.of(StructureMask.Zone.circle(0, 0, 5, 0, 100));

        // 0.6875 is 11/16, strictly between the 1.0 inside the zone and the 0.0 beyond the margin,
        // so the value ramps across the 16-block margin.
        assertEquals(0.6875, mask.m_207386_(new Masked(8, 50, 6, circle)), 1e-9);
        assertEquals(1.0, mask.m_207386_(new Masked(1, 50, 1, circle)), 1e-9, "inside the zone");
        assertEquals(0.0, mask.m_207386_(new Masked(40, 50, 0, circle)), "beyond the margin");
        // An empty zone list gives 0.0, as does a context that is not a StructureMask.Holder at
        // all.
        assertEquals(0.0, mask.m_207386_(new Masked(8, 50, 6, List.of())), "no zones");
        assertEquals(0.0, mask.m_207386_(new DensityFunction.SinglePointContext(8, 50, 6)), "not a holder");
    }

    @Test
    void roundPatchesPeakAtTheirCentresIgnoringHeight() {
        // Noise, cell size 32 and radius 8 are shared by both functions so only chance differs.
        String noise = "'noise':{'firstOctave':-5,'amplitudes':[1.0]},'cell_size':32,'radius':8";
        // With chance 0 no patch is placed and every point gives the min of -0.5.
        DensityFunction none = density("round_patches", "{" + noise + ",'chance':0.0,'min':-0.5}");
        DensityFunction every = density("round_patches", "{" + noise + ",'chance':1.0}");

        double best = -2;
        // 32 by 32 points cover exactly one cell of size 32.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                assertEquals(-0.5, none.m_207386_(new DensityFunction.SinglePointContext(x, 0, z)));
                double value = every.m_207386_(new DensityFunction.SinglePointContext(x, 0, z));
                // y 0 and y 200 must give the same value, since patches do not depend on height.
                assertEquals(value, every.m_207386_(new DensityFunction.SinglePointContext(x, 200, z)));
                assertTrue(value >= -1.0 && value <= 1.0);
                best = Math.max(best, value);
            }
        }
        // With chance 1.0 the cell holds a patch, so some point must come close to the peak of
        // 1.0.
        assertTrue(best > 0.9, "a patch centre lies in every cell: " + best);
    }
}
