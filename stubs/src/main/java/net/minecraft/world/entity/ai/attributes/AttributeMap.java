// Stand-in for Minecraft's AttributeMap: the attribute instances an entity has.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    /**
     * Minecraft has no such adder; instances come from per-type defaults.
     */
    public void add(Attribute attribute) { instances.computeIfAbsent(attribute, AttributeInstance::new); }

    public AttributeInstance m_22146_(Attribute attribute) { return instances.get(attribute); }
    public boolean m_22171_(Attribute attribute) { return instances.containsKey(attribute); }
    public double m_22181_(Attribute attribute) {
        AttributeInstance i = instances.get(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return i.m_22135_();
    }
}
