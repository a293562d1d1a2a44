// Stand-in for Minecraft's Registries: the keys naming each registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registries {
    private Registries() {}

    private static <T> ResourceKey<Registry<T>> key(String name) { return ResourceKey.m_135788_(new ResourceLocation(name)); }

    public static final ResourceKey<Registry<net.minecraft.world.level.block.Block>> f_256747_ = key("block");
    public static final ResourceKey<Registry<net.minecraft.world.item.Item>> f_256913_ = key("item");
    public static final ResourceKey<Registry<net.minecraft.world.level.material.Fluid>> f_256808_ = key("fluid");
    public static final ResourceKey<Registry<net.minecraft.world.entity.EntityType<?>>> f_256939_ = key("entity_type");
    public static final ResourceKey<Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>>> f_256922_ = key("block_entity_type");
    public static final ResourceKey<Registry<net.minecraft.world.inventory.MenuType<?>>> f_256798_ = key("menu");
    public static final ResourceKey<Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>>> f_256764_ = key("recipe_serializer");
    public static final ResourceKey<Registry<net.minecraft.core.particles.ParticleType<?>>> f_256890_ = key("particle_type");
    public static final ResourceKey<Registry<net.minecraft.world.item.CreativeModeTab>> f_279569_ = key("creative_mode_tab");
    public static final ResourceKey<Registry<net.minecraft.commands.synchronization.ArgumentTypeInfo<?, ?>>> f_256982_ = key("command_argument_type");
    public static final ResourceKey<Registry<net.minecraft.world.damagesource.DamageType>> f_268580_ = key("damage_type");
    public static final ResourceKey<Registry<net.minecraft.world.item.enchantment.Enchantment>> f_256762_ = key("enchantment");
    public static final ResourceKey<Registry<net.minecraft.world.level.Level>> f_256858_ = key("dimension");
    public static final ResourceKey<Registry<net.minecraft.world.level.dimension.LevelStem>> f_256862_ = key("dimension");
    public static final ResourceKey<Registry<net.minecraft.world.level.biome.Biome>> f_256952_ = key("worldgen/biome");
    public static final ResourceKey<Registry<com.mojang.serialization.Codec<? extends net.minecraft.world.level.biome.BiomeSource>>> f_256826_ = key("worldgen/biome_source");
    public static final ResourceKey<Registry<com.mojang.serialization.Codec<? extends net.minecraft.world.level.levelgen.DensityFunction>>> f_256746_ = key("worldgen/density_function_type");
    public static final ResourceKey<Registry<com.mojang.serialization.Codec<? extends net.minecraft.world.level.levelgen.SurfaceRules.RuleSource>>> f_256815_ = key("worldgen/material_rule");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.placement.PlacementModifierType<?>>> f_256843_ = key("worldgen/placement_modifier_type");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.feature.ConfiguredFeature<?, ?>>> f_256911_ = key("worldgen/configured_feature");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.Structure>> f_256944_ = key("worldgen/structure");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.StructureSet>> f_256998_ = key("worldgen/structure_set");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>>> f_256938_ = key("worldgen/structure_type");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType>> f_256786_ = key("worldgen/structure_piece");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType<?>>> f_256983_ = key("worldgen/structure_processor");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList>> f_257011_ = key("worldgen/processor_list");
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool>> f_256948_ = key("worldgen/template_pool");

    public static final ResourceKey<Registry<net.minecraft.world.entity.EntityType<?>>> ENTITY_TYPE = f_256939_;
    public static final ResourceKey<Registry<net.minecraft.sounds.SoundEvent>> SOUND_EVENT = key("sound_event");
    public static final ResourceKey<Registry<net.minecraft.world.effect.MobEffect>> MOB_EFFECT = key("mob_effect");
}
