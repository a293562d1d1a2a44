/*
 * Binds the two pack-rule codecs to ids in the global loot modifier serializer registry, so loot
 * modifier JSON can select them by type abyssal_ascent:remove_items or abyssal_ascent:add_item.
 */
package com.lorrato.abyssalascentcore.registry;

import com.lorrato.abyssalascentcore.pack.rules.AddItemModifier;
import com.lorrato.abyssalascentcore.pack.rules.RemoveItemsModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers the pack-rule loot modifier serializers for the {@code remove_items} / {@code add_item} rules.
 */
public final class AbyssalLootModifiers {

    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "abyssal_ascent");

    private AbyssalLootModifiers() {
    }

    /**
     * Both entries are added before the register is attached to the bus, so they are present when
     * the registry event fires.
     */
    public static void register(IEventBus modBus) {
        LOOT_MODIFIERS.register("remove_items", RemoveItemsModifier.CODEC);
        LOOT_MODIFIERS.register("add_item", AddItemModifier.CODEC);
        LOOT_MODIFIERS.register(modBus);
    }
}
