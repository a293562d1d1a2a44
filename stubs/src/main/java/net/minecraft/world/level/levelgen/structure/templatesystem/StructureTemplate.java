// Stand-in for Minecraft's StructureTemplate: a saved box of block infos that can be captured, saved, loaded and placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.registries.ForgeRegistries;

public class StructureTemplate {
    private final List<Palette> palettes = new ArrayList<>();
    private Vec3i size = Vec3i.f_123288_;
    private String author = "?";

    public StructureTemplate() {}

    public Vec3i m_163801_() { return size; }

    /** Captures the blocks of a box of the level, leaving out one kind of block when given. */
    public void m_163802_(Level level, BlockPos origin, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        if (size.m_123341_() < 1 || size.m_123342_() < 1 || size.m_123343_() < 1) return;
        List<StructureBlockInfo> blocks = new ArrayList<>();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // The withEntities argument is ignored: unlike Minecraft, no entities are captured. Blocks
        // are kept in x, y, z scan order instead of being sorted by kind as Minecraft does.
        for (int x = 0; x < size.m_123341_(); x++)
            for (int y = 0; y < size.m_123342_(); y++)
                for (int z = 0; z < size.m_123343_(); z++) {
                    at.m_122154_(origin, x, y, z);
                    BlockState state = level.m_8055_(at);
                    if (toIgnore != null && state.m_60713_(toIgnore)) continue;
                    BlockEntity entity = level.m_7702_(at);
                    blocks.add(new StructureBlockInfo(new BlockPos(x, y, z), state, entity == null ? null : entity.m_187482_()));
                }
        this.size = size;
        this.palettes.clear();
        this.palettes.add(new Palette(blocks));
    }

    public List<Palette> palettes() { return palettes; }

    /** Block infos of one kind, placed at pos with the settings' transform, their states turned by its rotation. */
    public List<StructureBlockInfo> m_74603_(BlockPos pos, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        if (palettes.isEmpty()) return out;
        for (StructureBlockInfo info : palette(settings, pos).m_74652_()) {
            if (info.f_74676_().m_60713_(block)) {
                out.add(new StructureBlockInfo(m_74563_(settings, info.f_74675_()).m_121955_(pos),
                        info.f_74676_().m_60717_(settings.m_74404_()), info.f_74677_()));
            }
        }
        return out;
    }

    private Palette palette(StructurePlaceSettings settings, @Nullable BlockPos pos) {
        return palettes.size() == 1 ? palettes.get(0) : palettes.get(settings.m_230326_(pos).m_188503_(palettes.size()));
    }

    public static BlockPos m_74563_(StructurePlaceSettings settings, BlockPos pos) {
        return m_74593_(pos, settings.m_74401_(), settings.m_74404_(), settings.m_74407_());
    }

    /** Mirrors, then turns a template-relative position about the pivot. */
    public static BlockPos m_74593_(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        int dx = x - pivot.m_123341_();
        int dz = z - pivot.m_123343_();
        int rx, rz;
        switch (rotation) {
            case CLOCKWISE_90 -> { rx = -dz; rz = dx; }
            case CLOCKWISE_180 -> { rx = -dx; rz = -dz; }
            case COUNTERCLOCKWISE_90 -> { rx = dz; rz = -dx; }
            default -> { rx = dx; rz = dz; }
        }
        return new BlockPos(pivot.m_123341_() + rx, y, pivot.m_123343_() + rz);
    }

    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos pos) {
        return m_74598_(pos, settings.m_74404_(), settings.m_74407_(), settings.m_74401_());
    }

    public BoundingBox m_74598_(BlockPos pos, Rotation rotation, BlockPos pivot, Mirror mirror) {
        BlockPos far = new BlockPos(Math.max(0, size.m_123341_() - 1), Math.max(0, size.m_123342_() - 1), Math.max(0, size.m_123343_() - 1));
        BlockPos a = m_74593_(BlockPos.f_121853_, mirror, rotation, pivot).m_121955_(pos);
        BlockPos b = m_74593_(far, mirror, rotation, pivot).m_121955_(pos);
        return BoundingBox.m_162375_(a, b);
    }

    /** The corner to place at so the transformed template's low corner lands on pos. */
    public BlockPos m_74583_(BlockPos pos, Mirror mirror, Rotation rotation) {
        BoundingBox box = m_74598_(BlockPos.f_121853_, rotation, BlockPos.f_121853_, mirror);
        return pos.m_7918_(-box.m_162395_(), -box.m_162396_(), -box.m_162398_());
    }

    /** Runs each block through every processor in turn, then lets each processor see the whole list. */
    public static List<StructureBlockInfo> processBlockInfos(ServerLevelAccessor level, BlockPos offset, BlockPos pivot,
                                                             StructurePlaceSettings settings, List<StructureBlockInfo> infos) {
        List<StructureBlockInfo> originals = new ArrayList<>();
        List<StructureBlockInfo> processed = new ArrayList<>();
        for (StructureBlockInfo info : infos) {
            BlockPos at = m_74563_(settings, info.f_74675_()).m_121955_(offset);
            // Processors see the template's own info (template coordinates) as the original.
            StructureBlockInfo current = new StructureBlockInfo(at, info.f_74676_(), info.f_74677_() == null ? null : info.f_74677_().m_6426_());
            for (StructureProcessor processor : settings.m_74411_()) {
                current = processor.m_7382_(level, offset, pivot, info, current, settings);
                if (current == null) break;
            }
            if (current != null) {
                originals.add(info);
                processed.add(current);
            }
        }
        for (StructureProcessor processor : settings.m_74411_()) {
            processed = processor.m_276976_(level, offset, pivot, originals, processed, settings);
        }
        return processed;
    }

    /** Places the processed blocks, turned by the settings' rotation, inside the settings' box if any. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        if (palettes.isEmpty()) return false;
        List<StructureBlockInfo> blocks = processBlockInfos(level, pos, pivot, settings, palette(settings, pos).m_74652_());
        BoundingBox box = settings.m_74409_();
        // Unlike Minecraft, this stub spawns no entities and does no waterlogging, fluid ticks or
        // neighbour shape updates. Only block states and block entity data are placed.
        boolean placed = false;
        for (StructureBlockInfo info : blocks) {
            if (box != null && !box.m_71051_(info.f_74675_())) continue;
            // Minecraft mirrors each state by the settings' mirror before rotating it. This stub
            // only rotates, so a mirrored template keeps its blocks' unmirrored facings.
            BlockState state = info.f_74676_().m_60717_(settings.m_74404_());
            if (level.m_7731_(info.f_74675_(), state, flags)) placed = true;
            if (info.f_74677_() != null) {
                BlockEntity entity = level.m_7702_(info.f_74675_());
                if (entity != null) {
                    CompoundTag tag = info.f_74677_().m_6426_();
                    tag.m_128405_("x", info.f_74675_().m_123341_());
                    tag.m_128405_("y", info.f_74675_().m_123342_());
                    tag.m_128405_("z", info.f_74675_().m_123343_());
                    entity.m_142466_(tag);
                }
            }
        }
        // Minecraft returns false for an empty processed list and true once a non-empty list is
        // placed, whatever each set reports. Here an empty list gives true, and otherwise the
        // result is true only if some block was set.
        return placed || blocks.isEmpty();
    }

    public CompoundTag m_74618_(CompoundTag tag) {
        ListTag sizeTag = new ListTag();
        sizeTag.add(IntTag.m_128679_(size.m_123341_()));
        sizeTag.add(IntTag.m_128679_(size.m_123342_()));
        sizeTag.add(IntTag.m_128679_(size.m_123343_()));
        tag.m_128365_("size", sizeTag);
        List<BlockState> palette = new ArrayList<>();
        ListTag blocks = new ListTag();
        // Only the first palette is written here. Minecraft writes every palette, under "palettes"
        // when there is more than one, and also stamps a data version, which this stub leaves out.
        if (!palettes.isEmpty()) {
            for (StructureBlockInfo info : palettes.get(0).m_74652_()) {
                int index = palette.indexOf(info.f_74676_());
                if (index < 0) {
                    index = palette.size();
                    palette.add(info.f_74676_());
                }
                CompoundTag block = new CompoundTag();
                ListTag p = new ListTag();
                p.add(IntTag.m_128679_(info.f_74675_().m_123341_()));
                p.add(IntTag.m_128679_(info.f_74675_().m_123342_()));
                p.add(IntTag.m_128679_(info.f_74675_().m_123343_()));
                block.m_128365_("pos", p);
                block.m_128405_("state", index);
                if (info.f_74677_() != null) block.m_128365_("nbt", info.f_74677_());
                blocks.add(block);
            }
        }
        ListTag paletteTag = new ListTag();
        for (BlockState state : palette) paletteTag.add(NbtUtils.m_129202_(state));
        tag.m_128365_("palette", paletteTag);
        tag.m_128365_("blocks", blocks);
        tag.m_128365_("entities", new ListTag());
        return tag;
    }

    public void m_246595_(HolderGetter<Block> blockLookup, CompoundTag tag) {
        palettes.clear();
        ListTag sizeTag = tag.m_128437_("size", 3);
        size = sizeTag.size() == 3 ? new Vec3i(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2)) : Vec3i.f_123288_;
        // Only the single "palette" list is read here. A file that stores "palettes" loads no
        // block states, unlike Minecraft, and "entities" is skipped.
        ListTag paletteTag = tag.m_128437_("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(NbtUtils.m_247651_(blockLookup, paletteTag.m_128728_(i)));
        List<StructureBlockInfo> blocks = new ArrayList<>();
        ListTag blockTags = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blockTags.size(); i++) {
            CompoundTag block = blockTags.m_128728_(i);
            ListTag p = block.m_128437_("pos", 3);
            BlockPos at = new BlockPos(p.m_128763_(0), p.m_128763_(1), p.m_128763_(2));
            int state = block.m_128451_("state");
            if (state < 0 || state >= palette.size()) continue;
            blocks.add(new StructureBlockInfo(at, palette.get(state), block.m_128441_("nbt") ? block.m_128469_("nbt") : null));
        }
        palettes.add(new Palette(blocks));
    }

    /** A block state from a "namespace:path" id, ignoring any property list. */
    @Nullable
    static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        ResourceLocation id = ResourceLocation.m_135820_(bracket < 0 ? text : text.substring(0, bracket));
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        return block == null ? null : block.m_49966_();
    }

    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, @Nullable CompoundTag f_74677_) {}

    public static final class Palette {
        private final List<StructureBlockInfo> blocks;

        public Palette(List<StructureBlockInfo> blocks) { this.blocks = blocks; }

        public List<StructureBlockInfo> m_74652_() { return blocks; }
    }
}
