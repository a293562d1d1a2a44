/*
 * Serialises every lookup and change on one ClassInstanceMultiMap by wrapping find, the optional
 * getAllOfGroupType, add and remove in a synchronized block on the map instance. All four wrappers
 * lock the same monitor, so a thread adding or removing an entity waits until any other thread has
 * finished its lookup on that map, and the reverse. The lookups hand out copies taken under the
 * lock, so a caller iterating one later sees no change. Separate maps never block each other.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.Collection;

import me.jellysquid.mods.lithium.common.entity.EntityClassGroup;

import net.minecraft.util.ClassInstanceMultiMap;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Thread safety for {@link ClassInstanceMultiMap}: lookups, adds and removes are each serialised on the map itself, so concurrent
 * entity ticking cannot read the map while another thread changes it.
 */
@Mixin(ClassInstanceMultiMap.class)
public abstract class MixinClassInstanceMultiMapThreadSafe {

    @WrapMethod(method = "find")
    private <S> Collection<S> aacore$lockedFind(final Class<S> exactClass, final Operation<Collection<S>> original)
    {
        synchronized (this) {
            return new ArrayList<>(original.call(exactClass));
        }
    }

    /**
     * With require = 0 the mixin still applies when getAllOfGroupType is absent from the target;
     * group lookups then go unlocked.
     */
    @WrapMethod(method = "getAllOfGroupType", require = 0)
    private Collection aacore$lockedGroup(final EntityClassGroup group, final Operation<Collection> original)
    {
        synchronized (this) {
            return new ArrayList<>(original.call(group));
        }
    }

    @WrapMethod(method = "add")
    private boolean aacore$lockedAdd(final Object entity, final Operation<Boolean> original)
    {
        synchronized (this) {
            return original.call(entity);
        }
    }

    @WrapMethod(method = "remove")
    private boolean aacore$lockedRemove(final Object entity, final Operation<Boolean> original)
    {
        synchronized (this) {
            return original.call(entity);
        }
    }
}
