// Stand-in for Forge's SpawnPlacementRegisterEvent: lets mods set or combine the spawn placement rules of entity types.
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class SpawnPlacementRegisterEvent extends Event implements IModBusEvent {
    public enum Operation { OR, AND, REPLACE }

    /** One type's placement rule as the listeners left it. */
    public record Placement<T extends Entity>(SpawnPlacements.Type placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate) {}

    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    public SpawnPlacementRegisterEvent() {}

    /**
     * Sets the type's rule: REPLACE puts this one in place, AND and OR combine its predicate with
     * an earlier one (given here); with no earlier rule the new one stands.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        Placement<T> old = (Placement<T>) placements.get(entityType);
        SpawnPlacements.SpawnPredicate<T> combined = predicate;
        if (old != null && operation == Operation.AND) {
            combined = (type, level, reason, pos, random) -> old.predicate().m_217080_(type, level, reason, pos, random)
                    && predicate.m_217080_(type, level, reason, pos, random);
        } else if (old != null && operation == Operation.OR) {
            combined = (type, level, reason, pos, random) -> old.predicate().m_217080_(type, level, reason, pos, random)
                    || predicate.m_217080_(type, level, reason, pos, random);
        }
        placements.put(entityType, new Placement<>(placementType, heightmap, combined));
    }

    public Map<EntityType<?>, Placement<?>> getPlacements() { return placements; }
}
