// Stand-in for Forge's LazyOptional: a value (like a capability) resolved on first use, possibly absent.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * invalidate here only clears a flag; Forge also notifies listeners added through addListener. A
 * supplier that returns null counts as absent here, while Forge throws for it.
 */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T resolved;
    private boolean done;
    private boolean valid = true;

    private LazyOptional(Supplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    private synchronized T getValue() {
        if (!valid || supplier == null) return null;
        if (!done) {
            resolved = supplier.get();
            done = true;
        }
        return resolved;
    }

    public boolean isPresent() { return getValue() != null; }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = getValue();
        if (v != null) consumer.accept(v);
    }

    public Optional<T> resolve() { return Optional.ofNullable(getValue()); }

    public T orElse(T other) {
        T v = getValue();
        return v != null ? v : other;
    }

    public <U> LazyOptional<U> lazyMap(Function<? super T, ? extends U> mapper) {
        return isPresent() ? of(() -> mapper.apply(getValue())) : empty();
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) { return resolve().map(mapper); }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    public void invalidate() { valid = false; }
}
