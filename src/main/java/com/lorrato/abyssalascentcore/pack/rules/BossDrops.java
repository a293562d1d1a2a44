/*
 * Adds extra pools to certain boss loot tables as they load. DROPS pairs a table id with an item
 * id and a count range. onLootTableLoad compares each loading table's id against that list, and
 * for every match whose item is registered it attaches a pool giving that item with a fixed or
 * ranged count.
 */
package com.lorrato.abyssalascentcore.pack.rules;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class BossDrops {

    private record Drop(String table, String item, int min, int max) {
    }

    private static final List<Drop> DROPS = List.of(
        new Drop("alexscaves:entities/forsaken", "abyssal_ascent:forsaken_tooth", 2, 5),
        new Drop("cataclysm:entities/the_harbinger", "traveloptics:mechanized_catalyst", 1, 2),
        new Drop("netherman:entities/azazel", "abyssal_ascent:golden_relic_fragment", 4, 4));

    private BossDrops() {
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        String table = event.getName().toString();
        // The loop does not stop at the first match, so several drops may target the same table.
        for (Drop drop : DROPS) {
            if (!drop.table().equals(table)) {
                continue;
            }
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(drop.item()));
            // Drops whose item is missing, or whose stack fails the m_41619_ check, are skipped
            // without error.
            if (item == null || new ItemStack(item).m_41619_()) {
                continue;
            }
            // Equal bounds give a constant, so the azazel entry always uses 4, while unequal
            // bounds give a uniform range.
            NumberProvider count = drop.min() == drop.max()
                ? ConstantValue.m_165692_(drop.min())
                : UniformGenerator.m_165780_(drop.min(), drop.max());
            // The pool name comes from the item id, for example
            // abyssal_ascent_boss_abyssal_ascent_forsaken_tooth, so each drop gets its own name.
            event.getTable().addPool(LootPool.m_79043_()
                .name("abyssal_ascent_boss_" + drop.item().replace(':', '_'))
                .m_165133_(count)
                .m_79076_(LootItem.m_79579_(item))
                .m_79082_());
        }
    }
}
