/*
 * Decodes a block id with optional string properties into a SurfaceRules.RuleSource. The data is
 * read into the private Named record, with properties defaulting to an empty map. rule() then
 * builds the result from the block's default state, applying each named property it can resolve.
 */
package com.lorrato.abyssalascentcore.worldgen.processor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraftforge.registries.ForgeRegistries;

public final class OptionalBlockRule {
    public static final Codec<SurfaceRules.RuleSource> CODEC = RecordCodecBuilder.<Named>mapCodec(inst -> inst.group(
            ResourceLocation.f_135803_.fieldOf("block").forGetter(Named::block),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("properties", Map.of()).forGetter(Named::properties)
    ).apply(inst, Named::new))
            .xmap(OptionalBlockRule::rule, rule -> new Named(new ResourceLocation("minecraft", "air"), Map.of()))
            .codec();

    private OptionalBlockRule() {}

    private static SurfaceRules.RuleSource rule(Named named) {
        Block block = ForgeRegistries.BLOCKS.getValue(named.block());
        if (block == null || block == Blocks.f_50016_) {
            // Unknown or air block: a rule guarded by a biome check over no biomes, so it never applies.
            return SurfaceRules.m_189394_(
                    SurfaceRules.m_189416_(new ResourceKey[0]),
                    SurfaceRules.m_189390_(Blocks.f_50069_.m_49966_())
            );
        }

        BlockState state = block.m_49966_();
        // Each entry is looked up by name in the block's m_49965_() definition. Names the block
        // lacks are skipped, and values that do not parse leave the state as it was, so a bad
        // entry never makes decoding fail.
        for (Map.Entry<String, String> entry : named.properties().entrySet()) {
            Property<?> property = block.m_49965_().m_61081_(entry.getKey());
            if (property != null) {
                state = with(state, property, entry.getValue());
            }
        }
        return SurfaceRules.m_189390_(state);
    }

    /**
     * The type parameter ties the parsed value to its own property, which a Property<?> held as a
     * wildcard cannot do when passed straight to m_61124_.
     */
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value).map(parsed -> state.m_61124_(property, parsed)).orElse(state);
    }

    private record Named(ResourceLocation block, Map<String, String> properties) {
    }
}
