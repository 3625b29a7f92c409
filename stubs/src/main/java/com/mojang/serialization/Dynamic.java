// Stand-in for DataFixerUpper's Dynamic: a value together with the DynamicOps that reads it.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Objects;

public final class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops) {
        this(ops, null);
    }

    /** A null value stands for {@code ops.empty()}. */
    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    /** The same value rebuilt for {@code outOps}; this dynamic itself when the ops are the same. */
    public <R> Dynamic<R> convert(DynamicOps<R> outOps) {
        if (Objects.equals(ops, outOps)) {
            @SuppressWarnings("unchecked")
            Dynamic<R> same = (Dynamic<R>) this;
            return same;
        }
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    public <A> DataResult<Pair<A, T>> decode(Codec<? extends A> codec) {
        return codec.decode(ops, value).map(pair -> Pair.<A, T>of(pair.getFirst(), pair.getSecond()));
    }

    public <A> DataResult<A> read(Codec<? extends A> codec) {
        return codec.parse(ops, value).map(decoded -> decoded);
    }

    public static <S, T> T convert(DynamicOps<S> inOps, DynamicOps<T> outOps, S input) {
        if (Objects.equals(inOps, outOps)) {
            @SuppressWarnings("unchecked")
            T same = (T) input;
            return same;
        }
        return inOps.convertTo(outOps, input);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Dynamic<?> dynamic && ops.equals(dynamic.ops) && Objects.equals(value, dynamic.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ops, value);
    }

    @Override
    public String toString() {
        return String.format("%s %s", ops, value);
    }
}
