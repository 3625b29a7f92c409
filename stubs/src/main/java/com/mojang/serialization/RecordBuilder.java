// Stand-in for DataFixerUpper's RecordBuilder: collects the fields of a record being encoded, then merges them into a map value.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    /** Adds the value, or its partial value, and keeps the error of a failed one for {@link #build}. */
    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    /** Merges the collected fields into {@code prefix}; fails if any field failed. */
    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    default DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }

    /** The plain builder: fields in insertion order, merged with {@link DynamicOps#mergeToMap(Object, Map)}. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> fields = new LinkedHashMap<>();
        private final List<String> errors = new ArrayList<>();

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, T value) {
            fields.put(key, value);
            return this;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.resultOrPartial(errors::add).ifPresent(v -> fields.put(key, v));
            return this;
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.error().ifPresent(e -> errors.add(e.message()));
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> merged = ops.mergeToMap(prefix, fields);
            if (errors.isEmpty()) {
                return merged;
            }
            List<String> messages = new ArrayList<>(errors);
            merged.error().ifPresent(e -> messages.add(e.message()));
            String message = String.join("; ", messages);
            return merged.resultOrPartial()
                    .map(partial -> DataResult.error(() -> message, partial))
                    .orElseGet(() -> DataResult.error(() -> message));
        }
    }
}
