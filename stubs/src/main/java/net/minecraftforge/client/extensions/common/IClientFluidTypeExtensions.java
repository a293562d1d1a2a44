// Stand-in for Forge's IClientFluidTypeExtensions: a fluid's client textures.
package net.minecraftforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};
    Map<Fluid, IClientFluidTypeExtensions> REGISTERED = new ConcurrentHashMap<>();

    /**
     * Reads the static map, else DEFAULT; Forge gets these from the fluid's type.
     */
    static IClientFluidTypeExtensions of(Fluid fluid) { return REGISTERED.getOrDefault(fluid, DEFAULT); }

    static IClientFluidTypeExtensions of(FluidState state) { return of(state.m_76152_()); }

    default ResourceLocation getStillTexture() { return null; }

    default ResourceLocation getFlowingTexture() { return null; }
}
