// Stand-in for Minecraft's StateHolder: one combination of property values, with its neighbours for every change.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    /** Every state of the owner, keyed by its values; set once the definition is built. */
    private Map<Map<Property<?>, Comparable<?>>, S> all = Map.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    void bind(Map<Map<Property<?>, Comparable<?>>, S> all) {
        this.all = all;
    }

    public Collection<Property<?>> getProperties() {
        return this.values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return this.values;
    }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
        return this.values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = this.values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.owner);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Comparable<?> current = this.values.get(property);
        if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.owner);
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this.owner + ", it is not an allowed value");
        }
        return with(property, value);
    }

    public <T extends Comparable<T>, V extends T> S trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : self();
    }

    /** The state with the property moved to its next value, wrapping around. */
    public <T extends Comparable<T>> S cycle(Property<T> property) {
        List<T> possible = property.getPossibleValues();
        int index = possible.indexOf(getValue(property));
        return with(property, possible.get((index + 1) % possible.size()));
    }

    private S with(Property<?> property, Comparable<?> value) {
        Map<Property<?>, Comparable<?>> wanted = new java.util.LinkedHashMap<>(this.values);
        wanted.put(property, value);
        S state = this.all.get(wanted);
        // Here a combination missing from the bound map gives this state back, including any call
        // made before bind runs. Minecraft throws an IllegalArgumentException instead.
        return state != null ? state : self();
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    @Override
    public String toString() {
        String owner = String.valueOf(this.owner);
        if (this.values.isEmpty()) return owner;
        return owner + this.values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
