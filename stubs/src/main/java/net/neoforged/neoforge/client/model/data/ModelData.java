// Stand-in for NeoForge's ModelData: values a block entity hands its block's model, by property.
package net.neoforged.neoforge.client.model.data;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Values are keyed by property identity, and build copies the builder's map, so later with calls
 * leave built data unchanged.
 */
public final class ModelData {
    public static final ModelData EMPTY = builder().build();
    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) {
        this.properties = properties;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) {
        return (T) this.properties.get(property);
    }

    /** A builder holding this data's values, to add to. */
    public Builder derive() {
        Builder builder = new Builder();
        builder.properties.putAll(this.properties);
        return builder;
    }

    public boolean has(ModelProperty<?> property) {
        return this.properties.containsKey(property);
    }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties = new IdentityHashMap<>();

        private Builder() {
        }

        /**
         * Stores any value as given, while NeoForge's builder first tests it against the property
         * and throws when the test fails.
         */
        public <T> Builder with(ModelProperty<T> property, T value) {
            this.properties.put(property, value);
            return this;
        }

        public ModelData build() {
            return new ModelData(new IdentityHashMap<>(this.properties));
        }
    }
}
