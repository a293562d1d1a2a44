/*
 * Reads species data for fossil-namespaced creatures from the Fossil mod's entity data loader and
 * food mappings. data() gates every lookup on the namespace, so add() and foods() do nothing for
 * other mods' entities. add() appends health, attack, an optional armor value and a temperament
 * line. foods() turns the diet's cached item set into stacks, up to a limit.
 */
package com.lorrato.abyssalascentcore.client.gui.dinopedia;

import com.github.teamfossilsarcheology.fossil.entity.data.EntityDataLoader;
import com.github.teamfossilsarcheology.fossil.food.FoodMappingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** The numbers and foods Fossil itself records about an exhibit: its species archive and its mob diet. */
final class FossilDetails {

    private FossilDetails() {
    }

    /** Appends the species archive's numbers to the page's facts. */
    static void add(List<DinopediaDetails.Fact> lines, ResourceLocation creature) {
        // null for a non-Fossil namespace or a path the loader has no data for.
        EntityDataLoader.Data data = data(creature);
        if (data == null) {
            return;
        }
        // Health and attack are always added from the archive's maximums, while armor is added
        // only when it is above zero.
        lines.add(DinopediaDetails.Fact.number(DinopediaDetails.Kind.HEALTH, (float) data.attributes().maxHealth()));
        lines.add(DinopediaDetails.Fact.number(DinopediaDetails.Kind.ATTACK, (float) data.attributes().maxDamage()));
        if (data.attributes().maxArmor() > 0) {
            lines.add(DinopediaDetails.Fact.number(DinopediaDetails.Kind.ARMOR, (float) data.attributes().maxArmor()));
        }
        // The temperament line fills the shared temperament key with the AI response's name.
        lines.add(DinopediaDetails.Fact.line(
                Component.m_237110_(PREFIX + "temperament", data.ai().response().getName())));
    }

    /** What the species eats, as real items, for the food row. */
    static List<ItemStack> foods(ResourceLocation creature, int limit) {
        EntityDataLoader.Data data = data(creature);
        List<ItemStack> foods = new ArrayList<>();
        if (data == null) {
            return foods;
        }
        // The cache is keyed by diet, and a diet with no mapping gives null.
        TreeSet<ItemLike> items = FoodMappingsManager.INSTANCE.getItemCache().get(data.diet());
        if (items == null) {
            return foods;
        }
        // A TreeSet iterates in its sorted order, so the first limit items in that order are kept.
        for (ItemLike item : items) {
            if (foods.size() >= limit) {
                break;
            }
            ItemStack stack = new ItemStack(item);
            // Empty stacks are skipped and do not count toward the limit.
            if (!stack.m_41619_()) {
                foods.add(stack);
            }
        }
        return foods;
    }

    private static EntityDataLoader.Data data(ResourceLocation creature) {
        // Only the path is passed to the loader, once the namespace is known to be "fossil".
        return "fossil".equals(creature.m_135827_())
                ? EntityDataLoader.INSTANCE.getData(creature.m_135815_())
                : null;
    }

    private static final String PREFIX = "gui.abyssal_ascent.dinopedia.";
}
