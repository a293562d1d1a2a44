// Stand-in for Minecraft's RegistryAccess: finds a registry by its key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;
import java.util.stream.Stream;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>m_6632_(key).map(Registry::m_255303_);
    }

    Stream<Registry<?>> m_206193_();

    /**
     * Minecraft freezes every registry and copies them into a new immutable access; this stub
     * freezes nothing and returns either this same object or a live view that delegates to it.
     */
    default Frozen m_203557_() {
        if (this instanceof Frozen f) return f;
        RegistryAccess self = this;
        return new Frozen() {
            public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) { return self.m_6632_(key); }
            public Stream<Registry<?>> m_206193_() { return self.m_206193_(); }
        };
    }

    /** The access over the shared registries of the stand-in host (BuiltInRegistries' registry of registries). */
    static Frozen m_206165_(Registry<? extends Registry<?>> root) {
        return new Frozen() {
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) root.m_7745_(key.m_135782_()));
            }
            public Stream<Registry<?>> m_206193_() { return root.m_123024_().map(r -> (Registry<?>) r); }
        };
    }

    /** The shared registries of the host. */
    static Frozen global() { return m_206165_(BuiltInRegistries.f_257047_); }

    interface Frozen extends RegistryAccess {
    }
}
