/*
 * Builds a row of flat parallax layers in front of the caller and sets up structure blocks that
 * export each one, for the operator-only /aa debug parallax_dev command. build loops over the
 * layer count. For each layer it fills the back plane with the chosen block, puts filler planes on
 * both sides, places the SAVE structure blocks and records the layer's corner in BUILT.
 * ParallaxEditCommand reuses the constants, fillVoids and placeStructureBlocks so its template
 * layers are laid out the same way.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StructureBlock;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Builds the parallax dev layers, stacked along z every {@value #SPACING} blocks from the command
 * source, numbered from {@value #FIRST_LAYER}.
 *
 * <p>Each layer is a {@value #WIDTH} by {@value #HEIGHT} by {@value #DEPTH} slab whose back plane is
 * filled with the given block, with a filler plane just in front of and just behind it. SAVE
 * structure blocks in front of the layer export it in {@value #TILE} block tiles.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ParallaxDevCommand {

    static final int WIDTH = 175;
    static final int HEIGHT = 64;
    /**
     * A layer spans exactly five z positions: the layer planes at z and z+1, filler at z-1 and
     * z+2, and structure blocks at z-2. With a spacing of 5, the next layer's structure blocks at
     * z+3 sit right behind this layer's rear filler.
     */
    static final int SPACING = 5;
    static final int DEPTH = 2;
    /**
     * Structure block tile size along x and y; each layer is exported as several tiles of at most
     * this size.
     */
    static final int TILE = 48;
    /**
     * Layer numbers in BUILT and in the exported template names start here, so three layers are
     * numbered 2, 3 and 4.
     */
    static final int FIRST_LAYER = 2;

    /**
     * Upper bound of the layers argument.
     */
    private static final int MOST_LAYERS = 8;

    /**
     * The corner of each layer from the last build, keyed by layer number; build clears it first,
     * so it only ever holds the latest run.
     */
    static final Map<Integer, BlockPos> BUILT = new HashMap<>();

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(Commands.m_82127_("debug")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("parallax_dev")
                                        .then(Commands.m_82129_("block", BlockStateArgument.m_234650_(event.getBuildContext()))
                                                .then(Commands.m_82129_("layers", IntegerArgumentType.integer(1, MOST_LAYERS))
                                                        .executes(ctx -> build(
                                                                ctx.getSource(),
                                                                BlockStateArgument.m_116123_(ctx, "block"),
                                                                IntegerArgumentType.getInteger(ctx, "layers"))))))));
    }

    private static int build(CommandSourceStack source, BlockInput block, int layers) {
        ServerLevel level = source.m_81372_();
        // The origin is the block that contains the source's position, and the layers extend from
        // it toward +x, +y and +z.
        BlockPos origin = BlockPos.m_274446_(source.m_81371_());
        BUILT.clear();
        for (int layer = 0; layer < layers; layer++) {
            // Layers are placed at index times SPACING, so an origin z of 100 puts the layers at
            // 100, 105 and 110.
            int z = origin.m_123343_() + layer * SPACING;
            BUILT.put(FIRST_LAYER + layer, new BlockPos(origin.m_123341_(), origin.m_123342_(), z));
            fillBack(level, origin, z, block);
            fillVoids(level, origin, z);
            placeStructureBlocks(level, origin, z, FIRST_LAYER + layer);
        }
        source.m_288197_(() -> Component.m_237110_(
                "message.abyssalascentcore.parallax_dev", layers, WIDTH, HEIGHT, SPACING), true);
        return layers;
    }

    private static void fillBack(ServerLevel level, BlockPos origin, int z, BlockInput block) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                // Only the rear plane z+DEPTH-1 is filled; the front plane at z keeps whatever it
                // held, and it lies inside the region the structure blocks export.
                pos.m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, z + DEPTH - 1);
                block.m_114670_(level, pos, 2);
            }
        }
    }

    static void fillVoids(ServerLevel level, BlockPos origin, int z) {
        fillVoids(level, origin, z, 0, WIDTH);
    }

    /** Fills the planes just in front of and just behind the layer at z over columns {@code [fromX, toX)}. */
    static void fillVoids(ServerLevel level, BlockPos origin, int z, int fromX, int toX) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                // -1 is the plane in front of z and DEPTH is the plane behind the two layer
                // planes, so with DEPTH 2 the filler goes to z-1 and z+2 and never touches z or
                // z+1.
                for (int depth : new int[]{-1, DEPTH}) {
                    pos.m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, z + depth);
                    level.m_7731_(pos, Blocks.f_50454_.m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Places a SAVE mode structure block in front of the layer for each tile, set up to export that
     * tile of the layer.
     */
    static void placeStructureBlocks(ServerLevel level, BlockPos origin, int z, int layer) {
        // The loops run while a tile's start is still inside the layer. A width of 175 gives tiles
        // at x 0, 48, 96 and 144, and a height of 64 gives tiles at y 0 and 48, so there are eight
        // structure blocks in all.
        for (int tx = 0; tx * TILE < WIDTH; tx++) {
            for (int ty = 0; ty * TILE < HEIGHT; ty++) {
                // Edge tiles are clipped: the last x tile is 175 - 144 = 31 wide, and the upper y
                // tile is 64 - 48 = 16 high.
                int sizeX = Math.min(TILE, WIDTH - tx * TILE);
                int sizeY = Math.min(TILE, HEIGHT - ty * TILE);
                // Each structure block stands at z-DEPTH, one plane in front of the front filler,
                // at the lower corner of its tile.
                BlockPos at = new BlockPos(
                        origin.m_123341_() + tx * TILE,
                        origin.m_123342_() + ty * TILE,
                        z - DEPTH);
                level.m_7731_(at, Blocks.f_50677_.m_49966_().m_61124_(StructureBlock.f_57110_, StructureMode.SAVE), 3);
                // If the block entity is not there, the structure block stays in place but is left
                // unconfigured.
                if (level.m_7702_(at) instanceof StructureBlockEntity structureBlock) {
                    structureBlock.m_59860_(StructureMode.SAVE);
                    // Template names carry the layer number and the tile indices, so the tile at x
                    // 144, y 48 of layer 2 becomes layer_2_3_1.
                    structureBlock.m_59874_(new ResourceLocation("abyssal_ascent",
                            "quest_parallax_dev/layer_" + layer + "_" + tx + "_" + ty));
                    // The offset (0,0,DEPTH), measured from a block at z-DEPTH, starts the export
                    // at z, and a depth of DEPTH covers the layer planes z and z+1 but neither
                    // filler plane.
                    structureBlock.m_59885_(new BlockPos(0, 0, DEPTH));
                    structureBlock.m_155797_(new Vec3i(sizeX, sizeY, DEPTH));
                    structureBlock.m_59876_(true);
                    structureBlock.m_59898_(true);
                    // Once it is configured, the entity is marked changed and a block update is
                    // sent, so the new settings are picked up.
                    structureBlock.m_6596_();
                    level.m_7260_(at, structureBlock.m_58900_(), structureBlock.m_58900_(), 3);
                }
            }
        }
    }
}
