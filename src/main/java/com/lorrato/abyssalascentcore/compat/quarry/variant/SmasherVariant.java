/*
 * Describes one smasher head as a record whose behaviour comes entirely from folding over its
 * trait list. Each query combines the traits' answers by its own rule, such as any-match, first
 * positive, product, sum, minimum, AND, OR, max or a chained pipeline. Because of this, list order
 * matters for pace, clearLayer and processDrops. The record also derives its registry name,
 * tooltip lines and texture locations from the id.
 */
package com.lorrato.abyssalascentcore.compat.quarry.variant;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * One quarry smasher variant: an id, a display name and the traits that
 * define its behaviour. Add a trait to {@link SmasherTraits}, then a constant
 * in {@link SmasherVariants}.
 */
public record SmasherVariant(String id, String displayName, List<SmasherTrait> traits) {

    /** Work rate used when no trait sets a pace. */
    public static final double DEFAULT_BLOCKS_PER_SECOND = 0.4;

    /** Variants with their own body textures. */
    private static final Set<String> OWN_BODY = Set.of("steel");

    /** The registered entity/item id: {@code quarry_smasher} or {@code <id>_quarry_smasher}. */
    public String registryName() {
        // An empty id is the base head: "" gives quarry_smasher, and steel gives
        // steel_quarry_smasher.
        return id.isEmpty() ? "quarry_smasher" : id + "_quarry_smasher";
    }

    /** Whether any trait makes it lava-proof. */
    public boolean lavaProof() {
        return traits.stream().anyMatch(SmasherTrait::lavaProof);
    }

    /** Whether any trait makes it immune to fire. */
    public boolean fireImmune() {
        return traits.stream().anyMatch(SmasherTrait::fireImmune);
    }

    /** Work rate; the first positive pace in the list wins. */
    public double blocksPerSecond() {
        // Non-positive paces are skipped, so a trait that sets none does not hide a later one;
        // when no pace is positive the rate is 0.4.
        return traits.stream().mapToDouble(SmasherTrait::blocksPerSecond)
                .filter(p -> p > 0).findFirst().orElse(DEFAULT_BLOCKS_PER_SECOND);
    }

    /** Ticks per block the work rate defines (20 / blocks-per-second). */
    public int cycleTicks() {
        // Ticks per block, rounded and at least 1: a rate of 0.2 gives 100, 0.3 gives 66.7 rounded
        // to 67, and 0.4 gives 50.
        return (int) Math.max(1, Math.round(20.0 / blocksPerSecond()));
    }

    /** Easing scale: the product of all traits' scales (1.0 unscaled). */
    public double easeScale() {
        // Starts at 1.0, so a list with no scaling traits stays unscaled; NETHERITE_PLATED's
        // single 0.25 gives 0.25.
        return traits.stream().mapToDouble(SmasherTrait::easeScale).reduce(1.0, (a, b) -> a * b);
    }

    /** Ticks shaved from the hover, summed across traits. */
    public int hoverTrim() {
        return traits.stream().mapToInt(SmasherTrait::hoverTrim).sum();
    }

    /** The smallest non-negative dwell among the traits, -1 when none sets one. */
    public int dwell() {
        // Negative values mean unset: dwells of -1, 8 and 12 give 8.
        return traits.stream().mapToInt(SmasherTrait::dwell).filter(d -> d >= 0)
                .min().orElse(-1);
    }

    /** All mining limits combined (each must allow), null when nothing limits. */
    public Predicate<BlockState> allowed() {
        Predicate<BlockState> all = null;
        for (SmasherTrait trait : traits) {
            var one = trait.allows();
            if (one == null) continue;
            // Chained with and, so a block must pass every trait's limit; callers must treat null
            // as no limit at all.
            all = all == null ? one : all.and(one);
        }
        return all;
    }

    /** Union of the traits' targets, null when the variant seeks none. */
    public Predicate<BlockState> targets() {
        Predicate<BlockState> all = null;
        for (SmasherTrait trait : traits) {
            var one = trait.targets();
            if (one == null) continue;
            // Chained with or, so a block that matches any trait's target is sought.
            all = all == null ? one : all.or(one);
        }
        return all;
    }

    /** Whether the block met is handled across its whole layer. */
    public boolean wholeLayer(BlockState hit) {
        return traits.stream().anyMatch(t -> t.wholeLayer(hit));
    }

    /** Whether the block met leaves a plug behind. */
    public boolean leavesPlug(BlockState hit) {
        return traits.stream().anyMatch(t -> t.leavesPlug(hit));
    }

    /** Whether the block met ends the swing and retracts the head. */
    public boolean quickRetract(BlockState hit) {
        return traits.stream().anyMatch(t -> t.quickRetract(hit));
    }

    /** The first trait that clears the layer handles it. */
    public boolean clearLayer(ServerLevel level, BlockPos target, AABB dig, int depthLimit,
                              Set<Long> exclude, boolean proven) {
        for (SmasherTrait trait : traits) {
            // Stops at the first trait that returns true, so list order decides which trait
            // handles a layer that two could claim; false means none did.
            if (trait.clearLayer(level, target, dig, depthLimit, exclude, proven)) return true;
        }
        return false;
    }

    /** Blocks struck per swing: the largest reach among the traits. */
    public int reach() {
        // The max is taken over every trait's value, so 1 is the result only when the list is
        // empty.
        return traits.stream().mapToInt(SmasherTrait::reach).max().orElse(1);
    }

    /** Runs every trait after a block is smashed. */
    public void afterSmash(ServerLevel level, BlockPos broken, AABB dig, Set<Long> exclude,
                           boolean proven) {
        // Every trait runs, in list order; none can stop the others.
        for (SmasherTrait trait : traits) trait.afterSmash(level, broken, dig, exclude, proven);
    }

    /** Drop results pass through every trait in order. */
    public List<ItemStack> processDrops(ServerLevel level, List<ItemStack> drops) {
        List<ItemStack> result = drops;
        // Each trait receives the previous trait's output, so it sees drops already changed
        // earlier in the list; with no traits the input list itself comes back.
        for (SmasherTrait trait : traits) result = trait.processDrops(level, result);
        return result;
    }

    /** Whether any trait changes the drops. */
    public boolean changesDrops() {
        return traits.stream().anyMatch(SmasherTrait::changesDrops);
    }

    /** Translation key for the description shown in the tooltip. */
    public String descriptionKey() {
        return "tooltip.abyssal_ascent." + registryName() + ".description";
    }

    private static String loreKey(String suffix) {
        return "tooltip.abyssal_ascent.quarry_smasher." + suffix;
    }

    /** The styled tooltip lines: description, speed, abilities, footer. */
    public List<Component> lore() {
        List<Component> lines = new ArrayList<>();
        // The description and its blank spacer line are added only when the current language has
        // the key.
        if (Language.m_128107_().m_6722_(descriptionKey())) {
            lines.add(Component.m_237115_(descriptionKey()).m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237119_());
        }
        double bps = blocksPerSecond();
        // Whole rates print without decimals and others are rounded to two places: 2.0 shows 2,
        // 0.4 shows 0.4, and 1/3 shows 0.33.
        lines.add(Component.m_237110_(loreKey("speed"),
                bps == Math.rint(bps) ? String.valueOf((int) bps)
                                      : String.valueOf(Math.round(bps * 100) / 100.0))
                .m_130940_(ChatFormatting.YELLOW));
        // Abilities keep trait order; traits whose ability is null are left out.
        List<String> abilities = traits.stream().map(SmasherTrait::ability)
                .filter(Objects::nonNull).toList();
        if (abilities.isEmpty()) {
            lines.add(Component.m_237115_(loreKey("no_ability")).m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            lines.add(Component.m_237115_(loreKey("abilities")).m_130940_(ChatFormatting.GOLD));
            for (String ability : abilities) {
                lines.add(Component.m_237113_("• ").m_7220_(Component.m_237115_(ability))
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
        lines.add(Component.m_237119_());
        lines.add(Component.m_237115_(loreKey("footer"))
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        return lines;
    }

    /**
     * The texture for a part ("body", "glow", "hammer"). A variant's hammer,
     * and every part of a variant with its own body, uses this mod's texture
     * ({@code textures/entity/<registry name>/<part>.png}); everything else
     * uses Alex's Caves' quarry smasher textures.
     */
    public ResourceLocation texture(String part) {
        // The base head (empty id) always uses Alex's Caves textures. Other heads use their own
        // hammer, and steel, listed in OWN_BODY, uses its own texture for every part.
        if (!id.isEmpty() && (part.equals("hammer") || OWN_BODY.contains(id))) {
            return new ResourceLocation("abyssal_ascent",
                    "textures/entity/" + registryName() + "/" + part + ".png");
        }
        // Any part other than body or glow, including hammer, falls through to
        // boundroid_quarry.png.
        return switch (part) {
            case "body" -> new ResourceLocation("alexscaves", "textures/entity/quarry_smasher.png");
            case "glow" -> new ResourceLocation("alexscaves", "textures/entity/quarry_smasher_glow.png");
            default -> new ResourceLocation("alexscaves", "textures/entity/boundroid_quarry.png");
        };
    }
}
