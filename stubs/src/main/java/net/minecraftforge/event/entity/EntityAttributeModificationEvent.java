// Stand-in for Forge's EntityAttributeModificationEvent: lets mods add or change default attributes of entity types.
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, Map<Attribute, Double>> changes = new LinkedHashMap<>();

    public EntityAttributeModificationEvent() {}

    /** Gives the type the attribute with this base value. */
    public void add(EntityType<?> entityType, Attribute attribute, double value) {
        changes.computeIfAbsent(entityType, t -> new LinkedHashMap<>()).put(attribute, value);
    }

    /** Gives the type the attribute with the attribute's default value. */
    public void add(EntityType<?> entityType, Attribute attribute) { add(entityType, attribute, attribute.m_22082_()); }

    public boolean has(EntityType<?> entityType, Attribute attribute) {
        Map<Attribute, Double> m = changes.get(entityType);
        return m != null && m.containsKey(attribute);
    }

    public List<EntityType<?>> getTypes() { return List.copyOf(changes.keySet()); }

    /** What the listeners set: type → attribute → base value. */
    public Map<EntityType<?>, Map<Attribute, Double>> getChanges() { return changes; }
}
