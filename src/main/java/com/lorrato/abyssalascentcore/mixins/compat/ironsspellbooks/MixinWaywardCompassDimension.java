/*
 * Adds a dimension to the wayward compass's stored target. After findCatacombs has written
 * CatacombsPos, the id of the level it ran in is saved beside it. getCatacombsLocation is fully
 * replaced: it builds the GlobalPos from that saved id, falling back to the holder's level when
 * none is stored.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ironsspellbooks;

import io.redspace.ironsspellbooks.item.WaywardCompass;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The wayward compass stores only the catacombs position. {@code findCatacombs} additionally
 * stamps the dimension the position was found in, and {@code getCatacombsLocation} uses that
 * dimension when present instead of the holder's current one.
 */
@Mixin(value = WaywardCompass.class, remap = false)
public abstract class MixinWaywardCompassDimension {

    /**
     * Extra key kept next to CatacombsPos. Both injectors must use the same string, or stamped
     * compasses fall back to the holder's level.
     */
    @Unique
    private static final String AACORE$DIMENSION = "abyssal_ascent_catacombs_dimension";

    @Inject(
        method = "findCatacombs",
        at = @At("TAIL"),
        remap = false
    )
    private static void aacore$rememberDimension(ItemStack stack,
                                                 Level level,
                                                 Player player,
                                                 CallbackInfo ci) {
        // The stack may have no tag, or no CatacombsPos after a search that stored nothing. In
        // that case no dimension is stamped.
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("CatacombsPos")) {
            // Stored as the string form of the level's m_46472_ resource location, and overwritten
            // on every successful search.
            tag.m_128359_(AACORE$DIMENSION, level.m_46472_().m_135782_().toString());
        }
    }

    @Inject(
        method = "getCatacombsLocation",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private static void aacore$anyDimension(Entity entity,
                                            CompoundTag tag,
                                            CallbackInfoReturnable<GlobalPos> cir) {
        // 10 = compound tag, 8 = string tag
        if (tag == null || !tag.m_128425_("CatacombsPos", 10)) {
            // A missing tag, or a CatacombsPos that is not a compound, yields null and skips the
            // original body.
            cir.setReturnValue(null);
            return;
        }
        // Default is the holder's current level. It stays in use for stacks that carry no stamp.
        ResourceKey<Level> dimension = entity.m_9236_().m_46472_();
        // The key counts only when it is a string tag; any other type is treated as absent.
        ResourceLocation saved = tag.m_128425_(AACORE$DIMENSION, 8)
                ? ResourceLocation.m_135820_(tag.m_128461_(AACORE$DIMENSION)) : null;
        if (saved != null) {
            // For example, a stamp naming another dimension than the holder's gives that dimension
            // together with the stored position.
            dimension = ResourceKey.m_135785_(Registries.f_256858_, saved);
        }
        // The original body never runs, because a return value is set on every path that reaches
        // here.
        cir.setReturnValue(GlobalPos.m_122643_(dimension,
                NbtUtils.m_129239_(tag.m_128469_("CatacombsPos"))));
    }
}
