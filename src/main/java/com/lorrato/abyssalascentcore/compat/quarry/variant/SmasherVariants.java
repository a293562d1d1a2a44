/*
 * Holds the fixed set of smasher heads as static constants, plus lookups that map ids, entity
 * types and items back to them. define registers each non-base head into an insertion-ordered map
 * as its constant initialises, so all() returns them in declaration order. BASE is built directly
 * and is never in the map; it serves as the fallback instead.
 */
package com.lorrato.abyssalascentcore.compat.quarry.variant;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The variant registry. To add a new head: build the needed {@link
 * SmasherTraits} (add one there if it does something new) and define the
 * variant to compose them.
 */
public final class SmasherVariants {

    /**
     * Must stay declared above the variant constants: static fields initialise in order, and
     * define would otherwise put into a null map.
     */
    private static final Map<String, SmasherVariant> BY_ID = new LinkedHashMap<>();

    /**
     * Must also be initialised before NETHERITE_PLATED, whose trait list reads it during
     * initialisation.
     */
    private static final TagKey<Fluid> ECTOPLASM =
            TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("netherexp", "ectoplasm"));

    /** The unmodified Alex's Caves quarry smasher. */
    public static final SmasherVariant BASE = new SmasherVariant("", "Magnetic Quarry Smasher",
            List.of(SmasherTraits.pace(0.2), SmasherTraits.touchesLiquid(FluidTags.f_13132_)));

    /**
     * clearsLiquid comes before touchesLiquid in this list, and each returns false from clearLayer
     * for fluids it does not match, so the fluid that was met picks its handler.
     */
    public static final SmasherVariant NETHERITE_PLATED = define("netherite_plated",
            "Netherite Plated Magnetic Quarry Smasher",
            SmasherTraits.pace(0.1),
            SmasherTraits.slowEasing(0.25),
            SmasherTraits.lavaProof(),
            SmasherTraits.clearsLiquid(
                    SmasherTraits.fluids(FluidTags.f_13132_),
                    2, 4, Blocks.f_50450_, ability("lava_to_magma")),
            SmasherTraits.smeltsMetals(ability("smelts_metals")),
            SmasherTraits.touchesLiquid(
                    SmasherTraits.fluids(ECTOPLASM), ability("destroys_ectoplasm")));

    public static final SmasherVariant STEEL = define("steel",
            "Steel Magnetic Quarry Smasher",
            SmasherTraits.pace(0.3),
            SmasherTraits.reach(3, ability("three_in_a_column")),
            SmasherTraits.touchesLiquid(FluidTags.f_13132_));

    /**
     * touchesLiquid is listed first, so it handles a layer of tag f_13132_ fluid. Fluids in tag
     * f_13131_, or with one of the two named ids, turn into the plug.
     */
    public static final SmasherVariant SCULK = define("sculk",
            "Sculk Magnetic Quarry Smasher",
            SmasherTraits.pace(0.4),
            SmasherTraits.snappy(10, 8),
            SmasherTraits.minesOnlyWith(Tiers.STONE),
            SmasherTraits.touchesLiquid(FluidTags.f_13132_),
            SmasherTraits.clearsLiquid(
                    SmasherTraits.fluids(FluidTags.f_13131_,
                            "alexscaves:acid", "undergarden:virulent_mix"),
                    2, 4, Blocks.f_220855_, ability("liquids_to_sculk")));

    private SmasherVariants() {}

    private static String ability(String key) {
        return "tooltip.abyssal_ascent.quarry_smasher.ability." + key;
    }

    /**
     * A duplicate id replaces the earlier map entry, while the earlier constant stays as it was;
     * List.of rejects null traits.
     */
    private static SmasherVariant define(String id, String displayName, SmasherTrait... traits) {
        SmasherVariant variant = new SmasherVariant(id, displayName, List.of(traits));
        BY_ID.put(id, variant);
        return variant;
    }

    public static Collection<SmasherVariant> all() {
        return BY_ID.values();
    }

    public static SmasherVariant byId(String id) {
        // Null, empty or unknown ids all give BASE, since BASE itself is not in the map.
        return id == null ? BASE : BY_ID.getOrDefault(id, BASE);
    }

    public static SmasherVariant of(Entity entity) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Only entity types in the abyssal_ascent namespace can be a variant; the key's path is
        // matched against each variant's registry name.
        if (key == null || !key.m_135827_().equals("abyssal_ascent")) return BASE;
        for (SmasherVariant variant : BY_ID.values()) {
            if (variant.registryName().equals(key.m_135815_())) return variant;
        }
        // An abyssal_ascent entity type that matches no variant also falls back to BASE.
        return BASE;
    }

    /** Maps a smasher item to its variant, null when it is none. */
    public static SmasherVariant ofItem(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return null;
        // Alex's Caves' own smasher item is the base variant
        if (key.equals(new ResourceLocation("alexscaves", "quarry_smasher"))) return BASE;
        // Unlike of, items that match no variant give null rather than BASE, so callers can tell
        // items that are not smashers apart.
        if (!key.m_135827_().equals("abyssal_ascent")) return null;
        for (SmasherVariant variant : BY_ID.values()) {
            if (variant.registryName().equals(key.m_135815_())) return variant;
        }
        return null;
    }
}
