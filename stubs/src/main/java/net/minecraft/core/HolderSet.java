// Stand-in for Minecraft's HolderSet: a list of holders, either given directly or named by a tag.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> m_203614_() { return contents().stream(); }
    default int m_203632_() { return contents().size(); }
    default Holder<T> m_203662_(int i) { return contents().get(i); }
    /**
     * Searches the listed holders by identity, equals or equal key; Minecraft's named set instead
     * checks whether the holder itself carries the tag.
     */
    default boolean m_203333_(Holder<T> holder) {
        for (Holder<T> h : contents()) {
            if (h == holder || h.equals(holder)) return true;
            if (h.m_203543_().isPresent() && h.m_203543_().equals(holder.m_203543_())) return true;
        }
        return false;
    }
    default Optional<Holder<T>> m_213653_(RandomSource random) {
        List<Holder<T>> all = contents();
        return all.isEmpty() ? Optional.empty() : Optional.of(all.get(random.m_188503_(all.size())));
    }
    Either<TagKey<T>, List<Holder<T>>> m_203440_();
    default Optional<TagKey<T>> m_245234_() { return m_203440_().left(); }
    @Override default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    /** direct(holders...) */
    @SafeVarargs
    static <T> Direct<T> m_205809_(Holder<T>... holders) { return new Direct<>(List.of(holders)); }
    /** direct(list) */
    static <T> Direct<T> m_205800_(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }
    /** direct(toHolder, values) */
    @SafeVarargs
    static <E, T> Direct<T> m_205806_(Function<E, Holder<T>> toHolder, E... values) {
        List<Holder<T>> out = new ArrayList<>();
        for (E e : values) out.add(toHolder.apply(e));
        return new Direct<>(out);
    }

    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;
        Direct(List<Holder<T>> contents) { this.contents = contents; }
        public List<Holder<T>> contents() { return contents; }
        public Either<TagKey<T>, List<Holder<T>>> m_203440_() { return Either.right(contents); }
        @Override public String toString() { return "DirectSet" + contents; }
    }

    /** A set named by a tag; its contents are bound by the registry. */
    class Named<T> implements HolderSet<T> {
        private final HolderOwner<T> owner;
        private final TagKey<T> key;
        private List<Holder<T>> contents = new ArrayList<>();

        public Named(HolderOwner<T> owner, TagKey<T> key) { this.owner = owner; this.key = key; }

        public TagKey<T> m_205839_() { return key; }
        public List<Holder<T>> contents() { return contents; }
        public Either<TagKey<T>, List<Holder<T>>> m_203440_() { return Either.left(key); }
        /** bind */
        public void m_205835_(List<Holder<T>> newContents) { this.contents = new ArrayList<>(newContents); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}
