// Stand-in for DataFixerUpper's ListCodec: a list whose elements all use one codec; one failing element fails the list.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public record ListCodec<E>(Codec<E> elementCodec) implements Codec<List<E>> {
    @Override
    public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
        List<T> encoded = new ArrayList<>(input.size());
        List<String> errors = new ArrayList<>();
        for (E element : input) {
            elementCodec.encodeStart(ops, element).resultOrPartial(errors::add).ifPresent(encoded::add);
        }
        DataResult<T> merged = ops.mergeToList(prefix, encoded);
        if (errors.isEmpty()) {
            return merged;
        }
        merged.error().ifPresent(e -> errors.add(e.message()));
        String message = "Failed to encode list elements: " + String.join("; ", errors);
        return merged.resultOrPartial()
                .map(partial -> DataResult.error(() -> message, partial))
                .orElseGet(() -> DataResult.error(() -> message));
    }

    /** Fails if any element fails; the partial value then holds the elements that did decode. */
    @Override
    public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getStream(input).flatMap(stream -> {
            List<E> decoded = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            stream.forEach(element -> {
                DataResult<E> result = elementCodec.parse(ops, element);
                result.error().ifPresent(e -> errors.add(e.message() + " (element " + element + ")"));
                // An element that fails adds nothing here even if it has a partial value; the
                // library keeps such partial elements.
                result.result().ifPresent(decoded::add);
            });
            // The second half of the pair is the whole input here; the library puts a list of the
            // elements that failed there instead.
            Pair<List<E>, T> pair = Pair.of(Collections.unmodifiableList(decoded), input);
            if (errors.isEmpty()) {
                return DataResult.success(pair);
            }
            String message = "Failed to decode list elements: " + String.join("; ", errors);
            return DataResult.error(() -> message, pair);
        });
    }

    @Override
    public String toString() {
        return "ListCodec[" + elementCodec + "]";
    }
}
