// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a map codec for a record from one field codec per component.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One part F of a record O: how to read F from O, how to write it into a map and how to read it back.
 * Parts are combined with {@code instance.group(...).apply(instance, constructor)}.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final PartEncoder<O> encoder;
    private final PartDecoder<F> decoder;

    private interface PartEncoder<O> {
        <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix);
    }

    private interface PartDecoder<F> {
        <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input);
    }

    private RecordCodecBuilder(Function<O, F> getter, PartEncoder<O> encoder, PartDecoder<F> decoder) {
        this.getter = getter;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, String name, Codec<F> fieldCodec) {
        return of(getter, fieldCodec.fieldOf(name));
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, new PartEncoder<O>() {
            @Override
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return codec.encode(getter.apply(input), ops, prefix);
            }
        }, new PartDecoder<F>() {
            @Override
            public <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input) {
                return codec.decode(ops, input);
            }
        });
    }

    /** A part that writes nothing and always reads {@code value}. */
    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return new RecordCodecBuilder<>(input -> value, new PartEncoder<O>() {
            @Override
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix;
            }
        }, new PartDecoder<F>() {
            @Override
            public <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input) {
                return DataResult.success(value);
            }
        });
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
                return built.decoder.decode(ops, input);
            }

            @Override
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return built.encoder.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "RecordCodec";
            }
        };
    }

    /**
     * Joins parts: encoding writes each part in turn; decoding reads every part and, if all succeed, builds
     * the value. Failed parts make an error holding all their messages, with a partial value when every
     * part has at least a partial value.
     */
    private static <O, R> RecordCodecBuilder<O, R> combine(List<RecordCodecBuilder<O, ?>> parts, Function<Object[], R> function) {
        Function<O, R> getter = input -> {
            Object[] values = new Object[parts.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = parts.get(i).getter.apply(input);
            }
            return function.apply(values);
        };
        PartEncoder<O> encoder = new PartEncoder<>() {
            @Override
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                RecordBuilder<T> builder = prefix;
                for (RecordCodecBuilder<O, ?> part : parts) {
                    builder = part.encoder.encode(input, ops, builder);
                }
                return builder;
            }
        };
        PartDecoder<R> decoder = new PartDecoder<>() {
            @Override
            public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                Object[] values = new Object[parts.size()];
                List<String> errors = new ArrayList<>();
                boolean complete = true;
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> result = parts.get(i).decoder.decode(ops, input);
                    result.error().ifPresent(e -> errors.add(e.message()));
                    Optional<?> value = result.resultOrPartial();
                    if (value.isPresent()) {
                        values[i] = value.get();
                    } else if (result.isError()) {
                        complete = false;
                    }
                }
                if (errors.isEmpty()) {
                    return DataResult.success(function.apply(values));
                }
                String message = String.join("; ", errors);
                return complete ? DataResult.error(() -> message, function.apply(values)) : DataResult.error(() -> message);
            }
        };
        return new RecordCodecBuilder<>(getter, encoder, decoder);
    }

    /** The builder handed to {@code create}/{@code mapCodec}: groups parts and applies the record constructor. */
    public static final class Instance<O> {
        public <A> RecordCodecBuilder<O, A> point(A value) {
            return RecordCodecBuilder.point(value);
        }

        /**
         * The stub groups at most six parts; the library's Instance goes up to sixteen.
         */
        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new Products.P6<>(t1, t2, t3, t4, t5, t6);
        }

        @SuppressWarnings("unchecked")
        public <A, R> RecordCodecBuilder<O, R> map(Function<? super A, ? extends R> function, RecordCodecBuilder<O, A> a) {
            return combine(List.of(a), v -> function.apply((A) v[0]));
        }

        @SuppressWarnings("unchecked")
        public <A, B, R> RecordCodecBuilder<O, R> apply2(BiFunction<A, B, R> function, RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b) {
            return combine(List.of(a, b), v -> function.apply((A) v[0], (B) v[1]));
        }

        @SuppressWarnings("unchecked")
        public <A, B, C, R> RecordCodecBuilder<O, R> apply3(Function3<A, B, C, R> function, RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return combine(List.of(a, b, c), v -> function.apply((A) v[0], (B) v[1], (C) v[2]));
        }

        @SuppressWarnings("unchecked")
        public <A, B, C, D, R> RecordCodecBuilder<O, R> apply4(Function4<A, B, C, D, R> function, RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return combine(List.of(a, b, c, d), v -> function.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
        }

        @SuppressWarnings("unchecked")
        public <A, B, C, D, E, R> RecordCodecBuilder<O, R> apply5(Function5<A, B, C, D, E, R> function,
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
            return combine(List.of(a, b, c, d, e), v -> function.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]));
        }

        @SuppressWarnings("unchecked")
        public <A, B, C, D, E, F, R> RecordCodecBuilder<O, R> apply6(Function6<A, B, C, D, E, F, R> function,
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f) {
            return combine(List.of(a, b, c, d, e, f),
                    v -> function.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5]));
        }
    }
}
