/*
 * Declares the block entity types for the respirator block and the Heart of the Sea blocks in a
 * deferred register under the abyssal_ascent namespace. register(modBus) attaches that register to
 * the mod bus, and the entries are created only when the block entity registry event fires.
 */
package com.lorrato.abyssalascentcore.registry;

import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.items.heart.HeartOfTheSeaBlockEntity;
import com.lorrato.abyssalascentcore.items.respirator.RespiratorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class AbyssalBlockEntities {

    private static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(Registries.f_256922_, "abyssal_ascent");

    /**
     * The block array is built inside the supplier, so RESPIRATOR.get() is called only during
     * registration, after the blocks are registered. Calling it when the class loads would fail,
     * because the block entry would not exist yet.
     */
    public static final RegistryObject<BlockEntityType<RespiratorBlockEntity>> RESPIRATOR = TYPES.register(
            "respirator",
            () -> BlockEntityType.Builder.m_155273_(RespiratorBlockEntity::new,
                            new Block[]{AbyssalAscentItems.RESPIRATOR.get()}).m_58966_(null));

    /** One entity type backs the plain Heart of the Sea block and its wall variant. */
    public static final RegistryObject<BlockEntityType<HeartOfTheSeaBlockEntity>> HEART_OF_THE_SEA = TYPES.register(
            "heart_of_the_sea",
            () -> BlockEntityType.Builder.m_155273_(HeartOfTheSeaBlockEntity::new,
                            new Block[]{AbyssalAscentItems.HEART_OF_THE_SEA_BLOCK.get(),
                            AbyssalAscentItems.HEART_OF_THE_SEA_WALL_BLOCK.get()}).m_58966_(null));

    private AbyssalBlockEntities() {
    }

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
    }
}
