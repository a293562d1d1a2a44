/*
 * Changes the constant 19 that generatePieces uses for the Sunken City's start height. Outside the
 * abyssal sea generator the value stays 19. Inside it, the height comes from the worldgen
 * ocean-floor heightmap at the chunk's middle column, mapped through SunkenCityHeight.startY.
 */
package com.lorrato.abyssalascentcore.mixins.compat.cataclysm;

import com.lorrato.abyssalascentcore.compat.structures.SunkenCityHeight;
import com.lorrato.abyssalascentcore.worldgen.sea.AbyssalSea;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Pseudo
@Mixin(targets = "com.github.L_Ender.cataclysm.structures.Sunken_City_Structure", remap = false)
public abstract class MixinSunkenCityHeight {

    /** In the abyssal sea the city's start height follows the ocean floor instead of the fixed value. */
    @ModifyConstant(method = "generatePieces", constant = @Constant(intValue = 19), remap = false)
    private static int aacore$onTheSeaFloor(int y,
                                            @Local(argsOnly = true) Structure.GenerationContext context) {
        // Any other generator keeps the original value, so cities elsewhere generate as before.
        if (!AbyssalSea.isGenerator(context.f_226622_())) return y;
        // The floor height is taken at the chunk's middle x and z, using the context's height
        // accessor and random state, so no built level is needed.
        int floor = context.f_226622_().m_223235_(
                context.f_226628_().m_151390_(),
                context.f_226628_().m_151393_(),
                Heightmap.Types.OCEAN_FLOOR_WG,
                context.f_226629_(),
                context.f_226624_());
        return SunkenCityHeight.startY(floor);
    }
}
