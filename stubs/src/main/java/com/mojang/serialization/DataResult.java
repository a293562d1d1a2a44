// Stand-in for DataFixerUpper's DataResult: a decoded/encoded value or an error message (with an optional partial value).
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Success or error with an optional partial value, as in DataFixerUpper but without lifecycles.
 */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;
    private final boolean ok;

    private DataResult(R value, Supplier<String> message, boolean ok) {
        this.value = value;
        this.message = message;
        this.ok = ok;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null, true); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message, false); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(partial, message, false); }
    public static <R> DataResult<R> error(String message) { return error(() -> message); }

    public boolean isSuccess() { return ok; }
    public boolean isError() { return !ok; }

    public Optional<R> result() { return ok ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (ok) return Optional.ofNullable(value);
        onError.accept(message.get());
        return Optional.ofNullable(value);
    }
    public Optional<PartialResult<R>> error() { return ok ? Optional.empty() : Optional.of(new PartialResult<>(message.get())); }

    public Either<R, PartialResult<R>> get() {
        return ok ? Either.left(value) : Either.right(new PartialResult<>(message.get()));
    }

    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (ok) return value;
        String msg = message.get();
        onError.accept(msg);
        if (allowPartial && value != null) return value;
        throw new RuntimeException(msg);
    }
    public R getOrThrow() {
        if (ok) return value;
        throw new IllegalStateException(message.get());
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (ok) return success(f.apply(value));
        return new DataResult<>(value == null ? null : f.apply(value), message, false);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (ok) return f.apply(value);
        if (value == null) return new DataResult<>(null, message, false);
        DataResult<T> next = f.apply(value);
        Supplier<String> first = message;
        return new DataResult<>(next.value, next.ok ? first : () -> first.get() + "; " + next.message.get(), false);
    }

    public DataResult<R> mapError(Function<String, String> f) {
        return ok ? this : new DataResult<>(value, () -> f.apply(message.get()), false);
    }

    @Override public String toString() { return ok ? "DataResult.success[" + value + "]" : "DataResult.error[" + message.get() + "]"; }

    /**
     * Holds only the message, whereas the library's PartialResult also carries the partial value;
     * error() and get() drop that value here.
     */
    public static final class PartialResult<R> {
        private final String message;
        PartialResult(String message) { this.message = message; }
        public String message() { return message; }
        @Override public String toString() { return message; }
    }
}
