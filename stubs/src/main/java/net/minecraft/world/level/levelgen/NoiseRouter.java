// Stand-in for Minecraft's NoiseRouter: the density functions a noise generator samples.
package net.minecraft.world.level.levelgen;

public record NoiseRouter(DensityFunction temperature, DensityFunction vegetation, DensityFunction continents,
                          DensityFunction erosion, DensityFunction depth, DensityFunction ridges,
                          DensityFunction finalDensity) {
    /** The same router with every function passed through the visitor. */
    public NoiseRouter m_224412_(DensityFunction.Visitor visitor) {
        return new NoiseRouter(temperature.m_207456_(visitor), vegetation.m_207456_(visitor), continents.m_207456_(visitor),
                erosion.m_207456_(visitor), depth.m_207456_(visitor), ridges.m_207456_(visitor), finalDensity.m_207456_(visitor));
    }
}
