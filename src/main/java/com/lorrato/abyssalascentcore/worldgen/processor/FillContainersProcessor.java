/*
 * Decorates container blocks in a template with loot. The block's own class picks the id: chests
 * get chestLoot, barrels get barrelLoot, and every other block is returned as it is. A container
 * whose tag holds neither a LootTable key nor a non-empty Items list gets the id written as a
 * string, plus a seed drawn from the RandomSource the settings give for that block's position.
 * Both ids come from the codec's chest_loot and barrel_loot fields. m_6953_ hands back TYPE, so
 * instances are written and read through that codec.
 */
package com.lorrato.abyssalascentcore.worldgen.processor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

// Chest and barrel blocks that the template did not already fill get a loot table and a
// seed written into their BlockEntity tag.
public class FillContainersProcessor extends StructureProcessor {

    public static final Codec<FillContainersProcessor> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            ResourceLocation.f_135803_.fieldOf("chest_loot").forGetter(p -> p.chestLoot),
            ResourceLocation.f_135803_.fieldOf("barrel_loot").forGetter(p -> p.barrelLoot)
    ).apply(inst, FillContainersProcessor::new));

    /**
     * TYPE does nothing but supply CODEC, and it is the same object m_6953_ returns.
     */
    public static final StructureProcessorType<FillContainersProcessor> TYPE = () -> CODEC;

    private final ResourceLocation chestLoot;
    private final ResourceLocation barrelLoot;

    public FillContainersProcessor(ResourceLocation chestLoot, ResourceLocation barrelLoot) {
        this.chestLoot = chestLoot;
        this.barrelLoot = barrelLoot;
    }

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos pos, BlockPos piecePos,
                                                        StructureTemplate.StructureBlockInfo original,
                                                        StructureTemplate.StructureBlockInfo block, StructurePlaceSettings settings) {
        BlockState state = block.f_74676_();
        ResourceLocation loot = state.m_60734_() instanceof ChestBlock ? chestLoot
                : state.m_60734_() instanceof BarrelBlock ? barrelLoot : null;
        // Non-containers leave here before any tag is built or random source is requested.
        if (loot == null) return block;

        // A container with no tag starts from an empty one, so it passes the check below and is
        // filled.
        CompoundTag tag = block.f_74677_() == null
                ? new CompoundTag() : block.f_74677_().m_6426_();
        // 10 is the compound tag type of the item entries.
        if (tag.m_128441_("LootTable") || !tag.m_128437_("Items", 10).isEmpty()) return block;

        // The random source is requested for this block's position, and only its m_188505_ draw is
        // kept, stored as LootTableSeed beside the id string.
        RandomSource rng = settings.m_230326_(block.f_74675_());
        tag.m_128359_("LootTable", loot.toString());
        tag.m_128356_("LootTableSeed", rng.m_188505_());
        // The original state is reused, so only the tag differs from the incoming info.
        return new StructureTemplate.StructureBlockInfo(block.f_74675_(), state, tag);
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return TYPE;
    }
}
