// Stand-in for Create's SimpleRegistry: a value kept per key, such as a block's movement behaviour.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class SimpleRegistry<K, V> {
    private final Map<K, V> values = new HashMap<>();

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    public void register(K key, V value) {
        this.values.put(key, value);
    }

    @Nullable
    public V get(K key) {
        return this.values.get(key);
    }

    /** The value of the block the state is of. */
    @Nullable
    public V get(BlockState state) {
        return this.values.get(state.getBlock());
    }
}
