// Stand-in for Cult of Azazel's registries: the mod's entity types, items and sounds the code looks up by id.
package com.benji.netherman;

import com.benji.netherman.entity.AzazelEntity;
import com.benji.netherman.entity.BelieverEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class NethermanRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "netherman");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "netherman");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "netherman");

    public static final RegistryObject<EntityType<AzazelEntity>> AZAZEL = ENTITIES.register("azazel",
            () -> EntityType.Builder.<AzazelEntity>m_20704_(AzazelEntity::new, MobCategory.MONSTER).m_20699_(1.0F, 3.0F).m_20712_("azazel"));
    public static final RegistryObject<EntityType<BelieverEntity>> BELIEVER = ENTITIES.register("believer",
            () -> EntityType.Builder.<BelieverEntity>m_20704_(BelieverEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("believer"));
    public static final RegistryObject<Item> AZAZEL_CHESTPLATE = ITEMS.register("azazel_chestplate", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<SoundEvent> WHISPER = SOUNDS.register("whisper",
            () -> SoundEvent.m_262824_(new ResourceLocation("netherman", "whisper")));
    public static final RegistryObject<SoundEvent> DEFENCE = SOUNDS.register("defence",
            () -> SoundEvent.m_262824_(new ResourceLocation("netherman", "defence")));
    public static final RegistryObject<SoundEvent> GIANT_BELL = SOUNDS.register("giant_bell",
            () -> SoundEvent.m_262824_(new ResourceLocation("netherman", "giant_bell")));

    private NethermanRegistry() {}
}
