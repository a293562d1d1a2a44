// Stand-in for Minecraft's BlockTags: vanilla block tag keys and a factory for others.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13029_ = vanilla("sand");
    public static final TagKey<Block> f_13030_ = vanilla("walls");
    public static final TagKey<Block> f_13031_ = vanilla("slabs");
    public static final TagKey<Block> f_13033_ = vanilla("anvil");
    public static final TagKey<Block> f_13035_ = vanilla("leaves");
    public static final TagKey<Block> f_13051_ = vanilla("coral_blocks");
    public static final TagKey<Block> f_13052_ = vanilla("wall_corals");
    public static final TagKey<Block> f_13061_ = vanilla("logs_that_burn");
    public static final TagKey<Block> f_13062_ = vanilla("overworld_natural_logs");
    public static final TagKey<Block> f_13064_ = vanilla("corals");
    public static final TagKey<Block> f_13084_ = vanilla("portals");
    public static final TagKey<Block> f_13106_ = vanilla("logs");
    public static final TagKey<Block> f_144282_ = vanilla("mineable/pickaxe");
    public static final TagKey<Block> f_144284_ = vanilla("needs_diamond_tool");
    public static final TagKey<Block> f_144285_ = vanilla("needs_iron_tool");
    public static final TagKey<Block> f_144286_ = vanilla("needs_stone_tool");

    private BlockTags() { }

    private static TagKey<Block> vanilla(String path) { return create(new ResourceLocation("minecraft", path)); }

    public static TagKey<Block> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256747_, id); }
}
