// Stand-in for Minecraft's Holder: a reference to a registry value, either direct or by key (with its tags).
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface Holder<T> {
    T m_203334_();
    default T value() { return m_203334_(); }
    /** Forge's Supplier-style access, as SoundEvents holders are read with get(). */
    default T get() { return m_203334_(); }
    boolean m_203633_();
    Optional<ResourceKey<T>> m_203543_();
    Either<ResourceKey<T>, T> m_203439_();
    Stream<TagKey<T>> m_203616_();
    boolean m_203656_(TagKey<?> tag);
    Kind m_203376_();

    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(k -> k == key || k.equals(key)).orElse(false); }
    default boolean m_203373_(ResourceLocation id) { return m_203543_().map(k -> k.m_135782_().equals(id)).orElse(false); }
    default boolean m_203425_(Predicate<ResourceKey<T>> test) { return m_203543_().map(test::test).orElse(false); }
    /** canSerializeIn */
    default boolean m_203401_(HolderOwner<T> owner) { return true; }

    /** direct(value) */
    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        public T m_203334_() { return value; }
        public boolean m_203633_() { return true; }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
        public Either<ResourceKey<T>, T> m_203439_() { return Either.right(value); }
        public Stream<TagKey<T>> m_203616_() { return Stream.empty(); }
        public boolean m_203656_(TagKey<?> tag) { return false; }
        public Kind m_203376_() { return Kind.DIRECT; }
    }

    /** A holder registered under a key; the registry binds its value and tags. */
    class Reference<T> implements Holder<T> {
        private final HolderOwner<T> owner;
        private final ResourceKey<T> key;
        private T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(HolderOwner<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        /** createStandAlone */
        public static <T> Reference<T> m_255112_(HolderOwner<T> owner, ResourceKey<T> key) { return new Reference<>(owner, key, null); }

        public ResourceKey<T> m_205785_() { return key; }
        public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return value;
        }
        public boolean m_203633_() { return value != null; }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        public Either<ResourceKey<T>, T> m_203439_() { return Either.left(key); }
        public Stream<TagKey<T>> m_203616_() { return tags.stream(); }
        public boolean m_203656_(TagKey<?> tag) { return tags.contains(tag); }
        public Kind m_203376_() { return Kind.REFERENCE; }
        /**
         * A null owner accepts any owner in this stub; in Minecraft a reference asks its owner,
         * which by default matches only itself.
         */
        @Override public boolean m_203401_(HolderOwner<T> other) { return owner == null || owner == other; }

        /** bindValue */
        public void m_247654_(T value) { this.value = value; }
        /** bindTags */
        public void m_205769_(java.util.Collection<TagKey<T>> newTags) { tags.clear(); tags.addAll(newTags); }
        public Set<TagKey<T>> tagSet() { return tags; }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
