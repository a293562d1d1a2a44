// Stand-in for Reforged's PotentialAttribute: a reforge tier with its name, style, weight and modifiers.
package com.stereowalker.tiered.api;

import java.util.List;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

public class PotentialAttribute {
    private final String literalName;
    private final Style style;
    private final int weight;
    private final List<AttributeTemplate> attributes;
    /** Item ids the tier may land on; null for every item. */
    private final List<ResourceLocation> verifiers;

    public PotentialAttribute(String literalName, Style style, int weight, List<AttributeTemplate> attributes) {
        this(literalName, style, weight, attributes, null);
    }

    public PotentialAttribute(String literalName, Style style, int weight, List<AttributeTemplate> attributes,
            List<ResourceLocation> verifiers) {
        this.literalName = literalName;
        this.style = style;
        this.weight = weight;
        this.attributes = attributes;
        this.verifiers = verifiers;
    }

    /** Whether the tier may be rolled on the item with this id. */
    public boolean isValid(ResourceLocation itemId) { return verifiers == null || verifiers.contains(itemId); }

    public String getLiteralName() { return literalName; }
    public Style getStyle() { return style; }
    public int getWeight() { return weight; }
    public List<AttributeTemplate> getAttributes() { return attributes; }
}
