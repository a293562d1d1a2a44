/*
 * For every variant from SmasherVariants.all(), queues an entity type and a spawner item under the
 * variant's registry name and records both in insertion-ordered maps keyed by variant. It then
 * wires the two deferred registers and a creative-tab listener onto the mod bus. The maps are
 * filled only during register, so itemFor and stackFor, which map a live smasher back to its
 * spawner, find our items only after register has run.
 */
package com.lorrato.abyssalascentcore.compat.quarry.variant;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the variant smashers (one {@link EntityType} per variant) plus a
 * spawner item for each, and adds the spawners to the creative tabs.
 */
public final class QuarryVariantRegistry {

    private QuarryVariantRegistry() {
    }

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "abyssal_ascent");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "abyssal_ascent");

    /** One registered entity type per variant. */
    public static final Map<SmasherVariant, RegistryObject<EntityType<VariantSmasherEntity>>> TYPES =
            new LinkedHashMap<>();

    /** The spawner item per variant. */
    public static final Map<SmasherVariant, RegistryObject<Item>> VARIANT_ITEMS =
            new LinkedHashMap<>();

    /** Wire the registers and the creative-mode-tab listener into the mod bus. */
    public static void register(IEventBus bus) {
        for (SmasherVariant variant : SmasherVariants.all()) {
            // This supplier runs later, at registration; TYPES is filled right after this call, so
            // the client factory's TYPES.get(variant) lookup happens when a spawn packet arrives,
            // by which point the map holds the entry.
            RegistryObject<EntityType<VariantSmasherEntity>> type = ENTITIES.register(variant.registryName(), () -> {
                EntityType.Builder<VariantSmasherEntity> builder = EntityType.Builder
                        .m_20704_(VariantSmasherEntity::new, MobCategory.MISC)
                        .m_20699_(0.9F, 1.2F)
                        // Spawned client-side by the synced spawn packet; decodes to its own type.
                        .setCustomClientFactory((spawnData, level) ->
                                new VariantSmasherEntity(TYPES.get(variant).get(), level))
                        .setUpdateInterval(1)
                        .setShouldReceiveVelocityUpdates(true)
                        .m_20717_(10).m_20702_(20);
                // Only fire-immune variants call m_20719_; other variants keep the builder as
                // configured above.
                if (variant.fireImmune()) {
                    builder.m_20719_();
                }
                return builder.m_20712_(variant.registryName());
            });
            // Both maps keep SmasherVariants.all() order, which is also the order the spawners
            // appear in the tabs.
            TYPES.put(variant, type);
            // The item gets the RegistryObject rather than the entity type, because the type is
            // built only when the registry fires.
            VARIANT_ITEMS.put(variant, ITEMS.register(variant.registryName(),
                    () -> new VariantSmasherItem(new Item.Properties().m_41487_(1), variant, type)));
        }
        ENTITIES.register(bus);
        ITEMS.register(bus);
        bus.addListener(QuarryVariantRegistry::onCreativeTabs);
    }

    /** Adds the spawners to a vanilla creative tab and to the AbyssalAscent tab. */
    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // The vanilla tab is matched by identity and the AbyssalAscent tab by equals; both receive
        // every spawner in map order.
        if (event.getTabKey() == CreativeModeTabs.f_256869_
                || event.getTabKey().equals(AbyssalAscentItems.TAB.getKey())) {
            for (RegistryObject<Item> item : VARIANT_ITEMS.values()) {
                event.accept(item);
            }
        }
    }

    /** The spawner item for a given smasher's variant (Alex's Caves' quarry smasher item as fallback). */
    public static Item itemFor(Entity smasher) {
        // When the variant has no entry in VARIANT_ITEMS, including a null variant, which
        // LinkedHashMap looks up as a missing key, Alex's Caves' QUARRY_SMASHER item is returned
        // instead.
        SmasherVariant v = SmasherVariants.of(smasher);
        RegistryObject<Item> ours = VARIANT_ITEMS.get(v);
        return ours != null ? ours.get() : ACItemRegistry.QUARRY_SMASHER.get();
    }

    /** A fresh spawner stack matching a smasher's variant. */
    public static ItemStack stackFor(Entity smasher) {
        return new ItemStack(itemFor(smasher));
    }
}
