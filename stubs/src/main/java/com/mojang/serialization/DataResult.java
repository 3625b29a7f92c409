// Stand-in for DataFixerUpper's DataResult: the outcome of encoding or decoding, a value or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Results here carry only a value or a message with an optional partial value; in the library both
 * the success and the error record also hold a Lifecycle.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new Error<>(message, Optional.of(partialResult));
    }

    /** The value, empty on an error (even one with a partial value). */
    Optional<R> result();

    Optional<Error<R>> error();

    /** The value or, on an error, the partial value; the error message is handed to {@code onError} first. */
    Optional<R> resultOrPartial(Consumer<String> onError);

    Optional<R> resultOrPartial();

    /** The value; an error throws an IllegalStateException carrying its message. */
    R getOrThrow();

    <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E;

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    DataResult<R> mapError(UnaryOperator<String> function);

    DataResult<R> setPartial(R partial);

    DataResult<R> ifSuccess(Consumer<? super R> action);

    DataResult<R> ifError(Consumer<? super Error<R>> action);

    boolean isSuccess();

    default boolean isError() {
        return !isSuccess();
    }

    /** Both values combined; errors are joined, with a partial value when both sides have one. */
    default <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> function, DataResult<R2> second) {
        if (this instanceof Success<R> a && second instanceof Success<R2> b) {
            return success(function.apply(a.value(), b.value()));
        }
        Optional<R> left = resultOrPartial();
        Optional<R2> right = second.resultOrPartial();
        StringBuilder message = new StringBuilder();
        error().ifPresent(e -> message.append(e.message()));
        second.error().ifPresent(e -> message.append(message.isEmpty() ? "" : "; ").append(e.message()));
        String text = message.toString();
        if (left.isPresent() && right.isPresent()) {
            return error(() -> text, function.apply(left.get(), right.get()));
        }
        return error(() -> text);
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.ofNullable(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            return Optional.ofNullable(value);
        }

        @Override
        public Optional<R> resultOrPartial() {
            return Optional.ofNullable(value);
        }

        @Override
        public R getOrThrow() {
            return value;
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) {
            return value;
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return function.apply(value);
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return this;
        }

        @Override
        public DataResult<R> setPartial(R partial) {
            return this;
        }

        @Override
        public DataResult<R> ifSuccess(Consumer<? super R> action) {
            action.accept(value);
            return this;
        }

        @Override
        public DataResult<R> ifError(Consumer<? super Error<R>> action) {
            return this;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public String toString() {
            return "DataResult.Success[" + value + "]";
        }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            onError.accept(message());
            return partialValue;
        }

        @Override
        public Optional<R> resultOrPartial() {
            return partialValue;
        }

        @Override
        public R getOrThrow() {
            throw new IllegalStateException(message());
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
            throw exceptionSupplier.apply(message());
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(messageSupplier, partialValue.map(function));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            if (partialValue.isEmpty()) {
                return new Error<>(messageSupplier, Optional.empty());
            }
            DataResult<T> next = function.apply(partialValue.get());
            if (next instanceof Error<T> second) {
                return new Error<>(() -> message() + "; " + second.message(), second.partialValue());
            }
            return new Error<>(messageSupplier, next.result());
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return new Error<>(() -> function.apply(message()), partialValue);
        }

        @Override
        public DataResult<R> setPartial(R partial) {
            return new Error<>(messageSupplier, Optional.of(partial));
        }

        @Override
        public DataResult<R> ifSuccess(Consumer<? super R> action) {
            return this;
        }

        @Override
        public DataResult<R> ifError(Consumer<? super Error<R>> action) {
            action.accept(this);
            return this;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]";
        }
    }
}
