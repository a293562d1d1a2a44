// Stand-in for Lithium's EntityClassGroup: a group of entity classes picked out by a test.
package me.jellysquid.mods.lithium.common.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class EntityClassGroup {
    private final Predicate<Class<?>> classFitEvaluator;
    private final Map<Class<?>, Boolean> known = new ConcurrentHashMap<>();

    public EntityClassGroup(Predicate<Class<?>> classFitEvaluator) {
        this.classFitEvaluator = classFitEvaluator;
    }

    public boolean contains(Class<?> entityClass) {
        return known.computeIfAbsent(entityClass, classFitEvaluator::test);
    }
}
