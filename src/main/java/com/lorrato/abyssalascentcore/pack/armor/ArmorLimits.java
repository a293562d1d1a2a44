/*
 * At common setup, queues a reflective change that moves the upper bound of the given ranged
 * attribute from 30 to 60. If any step fails, it logs a warning and leaves the attribute as it
 * was.
 */
package com.lorrato.abyssalascentcore.pack.armor;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

/** Lifts the 30 point cap on {@code generic.armor} to 60 by raising the upper bound of the attribute itself. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ArmorLimits {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The raised ceiling of {@code generic.armor}. */
    private static final double MAX_ARMOR = 60.0;
    private static final double VANILLA_MAX = 30.0;

    private ArmorLimits() {}

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to run on the main thread after the parallel setup
        // handlers, so the bound is not written while other mods load concurrently.
        event.enqueueWork(() -> raise(Attributes.f_22284_));
    }

    private static void raise(Attribute attribute) {
        try {
            // Only RangedAttribute carries a bound, so any other attribute type is left unchanged.
            if (!(attribute instanceof RangedAttribute)) {
                return;
            }
            /* The upper bound is the second instance double field of RangedAttribute. */
            Field maximum = null;
            int seen = 0;
            // Fields are counted in the order getDeclaredFields reports them, skipping static
            // ones. The second instance double found is the one written.
            for (Field field : RangedAttribute.class.getDeclaredFields()) {
                if (field.getType() == double.class && !Modifier.isStatic(field.getModifiers()) && ++seen == 2) {
                    maximum = field;
                }
            }
            if (maximum == null) {
                return;
            }
            maximum.setAccessible(true);
            // Writes only when the bound is still exactly 30. A second call, or a bound already
            // changed elsewhere, is left untouched.
            if (maximum.getDouble(attribute) != VANILLA_MAX) {
                return;
            }
            maximum.setDouble(attribute, MAX_ARMOR);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Could not raise the armor limit", e);
        }
    }
}
