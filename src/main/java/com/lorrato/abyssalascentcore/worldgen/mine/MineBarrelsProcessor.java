/*
 * A structure processor that, for each template block matching the configured barrel id, either
 * turns it into plain water or keeps it and writes the loot table id and a new loot seed into its
 * block-entity tag. The roll comes from the placement settings' random for the block's position.
 * CODEC and TYPE let the processor be read from data with the fields chance, loot_table and an
 * optional barrel.
 */
package com.lorrato.abyssalascentcore.worldgen.mine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-barrel dice: barrels that fail the roll become water, the rest keep going
 * with the configured loot table and a fresh loot-table seed.
 */
public class MineBarrelsProcessor extends StructureProcessor {
    /**
     * Used when a config leaves out barrel.
     */
    private static final ResourceLocation DEFAULT_BARREL = new ResourceLocation("minecraft", "barrel");

    public static final Codec<MineBarrelsProcessor> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.floatRange(0.0F, 1.0F).fieldOf("chance").forGetter(p -> p.chance),
            ResourceLocation.f_135803_.fieldOf("loot_table").forGetter(p -> p.lootTable),
            ResourceLocation.f_135803_.optionalFieldOf("barrel", DEFAULT_BARREL).forGetter(p -> p.barrel)
    ).apply(instance, MineBarrelsProcessor::new));
    /**
     * m_6953_ returns this, so the processor is encoded and decoded with CODEC.
     */
    public static final StructureProcessorType<MineBarrelsProcessor> TYPE = () -> CODEC;

    private final float chance;
    private final ResourceLocation lootTable;
    private final ResourceLocation barrel;

    public MineBarrelsProcessor(float chance, ResourceLocation lootTable, ResourceLocation barrel) {
        this.chance = chance;
        this.lootTable = lootTable;
        this.barrel = barrel;
    }

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader levelReader, BlockPos offset, BlockPos pos,
                                                        StructureTemplate.StructureBlockInfo blockInfo,
                                                        StructureTemplate.StructureBlockInfo relativeBlockInfo,
                                                        StructurePlaceSettings settings) {
        Block wanted = ForgeRegistries.BLOCKS.getValue(barrel);
        // A null or air lookup, or any other block in the template, passes the block through
        // untouched and uses no random.
        if (wanted == null || wanted == Blocks.f_50016_ || !relativeBlockInfo.f_74676_().m_60713_(wanted)) {
            return relativeBlockInfo;
        }

        // The random is seeded from the block's position, so placing the same layout with the same
        // settings gives each barrel the same outcome.
        RandomSource random = settings.m_230326_(relativeBlockInfo.f_74675_());
        // Chance is the share that stays a barrel. With chance 0.3, a roll of 0.45 gives water and
        // 0.12 keeps the barrel. Chance 0 turns every barrel to water, and 1.0 keeps all of them,
        // since rolls stay below 1.
        if (random.m_188501_() >= chance) {
            // The water carries no tag, so the barrel's block-entity data and facing are dropped.
            return new StructureTemplate.StructureBlockInfo(relativeBlockInfo.f_74675_(), Blocks.f_49990_.m_49966_(), null);
        }

        // Works on a copy so the template's stored tag stays untouched; a barrel with no tag gets
        // a fresh one holding only the loot keys.
        CompoundTag nbt = relativeBlockInfo.f_74677_() == null ? new CompoundTag() : relativeBlockInfo.f_74677_().m_6426_();
        nbt.m_128359_("LootTable", lootTable.toString());
        // The seed is drawn from the same random after the roll, so it also repeats for each
        // position.
        nbt.m_128356_("LootTableSeed", random.m_188505_());
        return new StructureTemplate.StructureBlockInfo(relativeBlockInfo.f_74675_(), relativeBlockInfo.f_74676_(), nbt);
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return TYPE;
    }
}
