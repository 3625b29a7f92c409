// Stand-in for Minecraft's GameRules: the world's integer and boolean rules the mod reads.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRules {
    public static final Key<IntegerValue> RULE_RANDOMTICKING = new Key<>("randomTickSpeed", 3);
    public static final Key<IntegerValue> RULE_SNOW_ACCUMULATION_HEIGHT = new Key<>("snowAccumulationHeight", 1);
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = new Key<>("doTileDrops", 1);
    /** The integer rules, in the order /gamerule lists them. */
    public static final List<Key<IntegerValue>> INTEGER_RULES = List.of(RULE_RANDOMTICKING, RULE_SNOW_ACCUMULATION_HEIGHT);
    private final Map<Key<?>, Integer> values = new HashMap<>();

    public int getInt(Key<IntegerValue> key) {
        return this.values.getOrDefault(key, key.defaultValue);
    }

    public void set(Key<IntegerValue> key, int value) {
        this.values.put(key, value);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        // Boolean rules are stored as ints here, with non-zero meaning true; in Minecraft each
        // BooleanValue holds its own boolean.
        return this.values.getOrDefault(key, key.defaultValue) != 0;
    }

    public static final class Key<T> {
        private final String id;
        private final int defaultValue;

        Key(String id, int defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() {
            return this.id;
        }
    }

    public static final class IntegerValue {
        private IntegerValue() {
        }
    }

    public static final class BooleanValue {
        private BooleanValue() {
        }
    }
}
