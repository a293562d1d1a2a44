// Stand-in for Forge's FluidType: the shared properties of a fluid (its description id).
package net.minecraftforge.fluids;

public class FluidType {
    private final String descriptionId;

    public FluidType(String descriptionId) { this.descriptionId = descriptionId; }

    public String getDescriptionId() { return descriptionId; }

    @Override
    public String toString() { return "FluidType[" + descriptionId + "]"; }
}
