/*
 * Builds and saves the two side strips that flank a parallax layer in the world. Both strips take
 * their corners from the layer corner through sideCorner, their widths from ParallaxSides, and
 * their files from sideFile beside the layer file. build places a stored strip, or one derived
 * from the layer; save writes strips back only when they are marked; clear empties both volumes.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxSides;
import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxSlice;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.slf4j.Logger;

/**
 * The side panels of a layer: the strips left and right of its grid, built and saved as
 * {@code <layer>_left}/{@code <layer>_right} templates next to the layer's own file.
 *
 * <p>Where no panel file exists, the panel is derived from the layer itself through
 * {@link ParallaxSides}. A panel file always wins over the derived one.</p>
 */
final class ParallaxSideEdit {

    private static final Logger LOGGER = LogUtils.getLogger();

    private ParallaxSideEdit() {}

    /** The panel's corner: 15 blocks left of the layer's corner, or right at its far end. */
    private static BlockPos sideCorner(BlockPos corner, boolean left) {
        // The right panel starts at X+175, just past the 175-block-wide layer that the save
        // command captures.
        return corner.m_7918_(left ? -15 : 175, 0, 0);
    }

    /** The panel file standing beside a layer file: {@code layer_8.nbt} + the side's name =
     *  {@code layer_8_left.nbt}, in the same folder. */
    static Path sideFile(Path template, boolean left) {
        String name = template.getFileName().toString();
        // A name without .nbt is kept whole, so layer_8 also becomes layer_8_left.nbt.
        String base = name.endsWith(".nbt") ? name.substring(0, name.length() - ".nbt".length()) : name;
        return template.resolveSibling(base + (left ? "_left" : "_right") + ".nbt");
    }

    /** Air into both panel volumes. */
    static void clear(ServerLevel level, BlockPos corner) {
        for (boolean left : new boolean[] {true, false}) {
            BlockPos start = sideCorner(corner, left);
            // Each panel spans its width in X, 64 blocks in Y and 2 in Z, matching what save
            // captures.
            for (BlockPos pos : BlockPos.m_121940_(start, start.m_7918_(ParallaxSides.width(left) - 1, 63, 1))) {
                // Flag 2 sends the change to clients without neighbour updates.
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
        }
    }

    /**
     * Both panels: a stored panel file when one can be read, else the panel derived from the
     * layer's template, then the voids filled.
     */
    static void build(ServerLevel level, BlockPos corner, Path template, Set<ResourceLocation> glow) {
        // A missing or unreadable layer gives null, which only prevents a panel from being
        // derived.
        ParallaxSlice layer = read(template);
        for (boolean left : new boolean[] {true, false}) {
            Path authored = sideFile(template, left);
            // An unreadable stored file also reads as null and falls back to the derived panel.
            ParallaxSlice panel = Files.isRegularFile(authored) ? read(authored) : null;
            // A stored file is fitted to the grid height of 64.
            if (panel != null) panel = ParallaxSides.fit(panel, 64, left, s -> false);
            // Blocks whose registry name is in glow are flagged for the derived panel.
            if (panel == null && layer != null) panel = ParallaxSides.auto(layer, left, state ->
                    glow.contains(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
            // With neither source, the panel volume is left as it was, but its voids are still
            // filled.
            if (panel != null) place(level, sideCorner(corner, left), panel);
            ParallaxDevCommand.fillVoids(level, sideCorner(corner, left), corner.m_123343_(), 0, ParallaxSides.width(left));
        }
    }

    /** A slice placed at its corner, empty cells skipped. */
    private static void place(ServerLevel level, BlockPos start, ParallaxSlice slice) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = 0; x < slice.width(); x++) {
            for (int y = 0; y < slice.height(); y++) {
                for (int z = 0; z < slice.depth(); z++) {
                    BlockState state = slice.at(x, y, z);
                    // Empty cells leave whatever block is already in the world.
                    if (state == null) continue;
                    at.m_122178_(start.m_123341_() + x, start.m_123342_() + y, start.m_123343_() + z);
                    level.m_7731_(at, state, 2);
                }
            }
        }
    }

    /** Both panel files of one layer, re-captured from the world: a marked panel with content
     *  is saved whole, an empty one deletes its file so the panel is derived again. */
    static void save(ServerLevel level, BlockPos corner, Path layerFile) throws IOException {
        for (boolean left : new boolean[]{true, false}) {
            BlockPos start = sideCorner(corner, left);
            // Only a panel marked by a structure void in front of its far end is saved.
            int length = ParallaxSides.width(left);
            // The marker sits one block in front, at Z-1, of the panel's last column at its base.
            if (!level.m_8055_(start.m_7918_(length - 1, 0, -1)).m_60713_(Blocks.f_50454_)) continue;
            Path file = sideFile(layerFile, left);
            // An emptied panel deletes its file so that build derives it from the layer again.
            if (empty(level, start, length)) {
                Files.deleteIfExists(file);
                continue;
            }
            StructureTemplate template = new StructureTemplate();
            // Captured without entities and with structure voids left out, like the layer itself.
            template.m_163802_(level, start, new Vec3i(length, 64, 2), false, Blocks.f_50454_);
            try (OutputStream out = Files.newOutputStream(file)) {
                NbtIo.m_128947_(template.m_74618_(new CompoundTag()), out);
            }
        }
    }

    /** Whether the panel holds nothing but air and structure voids. */
    private static boolean empty(ServerLevel level, BlockPos start, int length) {
        for (BlockPos pos : BlockPos.m_121940_(start, start.m_7918_(length - 1, 63, 1))) {
            BlockState state = level.m_8055_(pos);
            // Structure voids count as empty, just like air.
            if (!state.m_60795_() && !state.m_60713_(Blocks.f_50454_)) return false;
        }
        return true;
    }

    private static ParallaxSlice read(Path file) {
        // Returns null on a read failure so that callers can fall back.
        try (InputStream in = Files.newInputStream(file)) {
            return ParallaxSlice.read(in);
        } catch (IOException e) {
            LOGGER.warn("Could not read the quest parallax layer {}: {}", file, e.toString());
            return null;
        }
    }
}
