// Stand-in for Minecraft's NbtOps: the DynamicOps of NBT tags, so codecs can write and read Tag values.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Lists are built as the tightest NBT type: all bytes make a byte array, all ints an int array, all longs a
 * long array, same-typed tags a list; mixed types make a list of compounds, each non-compound element (or
 * compound that looks like a wrapper) wrapped as {"": element}. Reading lists unwraps such wrappers again.
 */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    private static final String WRAPPER_KEY = "";

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (input instanceof EndTag) {
            return outOps.empty();
        } else if (input instanceof ByteTag tag) {
            return outOps.createByte(tag.getAsByte());
        } else if (input instanceof ShortTag tag) {
            return outOps.createShort(tag.getAsShort());
        } else if (input instanceof IntTag tag) {
            return outOps.createInt(tag.getAsInt());
        } else if (input instanceof LongTag tag) {
            return outOps.createLong(tag.getAsLong());
        } else if (input instanceof FloatTag tag) {
            return outOps.createFloat(tag.getAsFloat());
        } else if (input instanceof DoubleTag tag) {
            return outOps.createDouble(tag.getAsDouble());
        } else if (input instanceof StringTag tag) {
            return outOps.createString(tag.getAsString());
        } else if (input instanceof CollectionTag<?>) {
            return convertList(outOps, input);
        } else if (input instanceof CompoundTag) {
            return convertMap(outOps, input);
        }
        throw new IllegalStateException("Unknown tag type: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag number) {
            return DataResult.success(number.getAsNumber());
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public Tag createNumeric(Number i) {
        return DoubleTag.valueOf(i.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag string) {
            return DataResult.success(string.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        return mergeToList(list, List.of(value));
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, List<Tag> values) {
        if (!(list instanceof CollectionTag<?>) && !(list instanceof EndTag)) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        List<Tag> elements = new ArrayList<>(elements(list).toList());
        elements.addAll(values);
        return DataResult.success(buildList(elements));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        return mergeToMap(map, Map.of(key, value));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Map<Tag, Tag> values) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        CompoundTag merged = map instanceof CompoundTag compound ? compound.shallowCopy() : new CompoundTag();
        List<Tag> badKeys = new ArrayList<>();
        for (Map.Entry<Tag, Tag> entry : values.entrySet()) {
            if (entry.getKey() instanceof StringTag key) {
                if (!(entry.getValue() instanceof EndTag)) {
                    merged.put(key.getAsString(), entry.getValue());
                }
            } else {
                badKeys.add(entry.getKey());
            }
        }
        if (!badKeys.isEmpty()) {
            return DataResult.error(() -> "Map keys are not strings: " + badKeys, merged);
        }
        return DataResult.success(merged);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, MapLike<Tag> values) {
        Map<Tag, Tag> collected = new LinkedHashMap<>();
        values.entries().forEach(entry -> collected.put(entry.getFirst(), entry.getSecond()));
        return mergeToMap(map, collected);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag compound) {
            return DataResult.success(compound.getAllKeys().stream()
                    .map(key -> Pair.of(createString(key), compound.get(key))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(new MapLike<>() {
            @Override
            public Tag get(Tag key) {
                return key instanceof StringTag string ? compound.get(string.getAsString()) : null;
            }

            @Override
            public Tag get(String key) {
                return compound.get(key);
            }

            @Override
            public Stream<Pair<Tag, Tag>> entries() {
                return compound.getAllKeys().stream().map(key -> Pair.of(createString(key), compound.get(key)));
            }

            @Override
            public String toString() {
                return "MapLike[" + compound + "]";
            }
        });
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach(entry -> {
            if (!(entry.getSecond() instanceof EndTag)) {
                compound.put(entry.getFirst().getAsString(), entry.getSecond());
            }
        });
        return compound;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof CollectionTag<?>) {
            return DataResult.success(elements(input));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        return buildList(input.toList());
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag compound) {
            CompoundTag copy = compound.shallowCopy();
            copy.remove(key);
            return copy;
        }
        return input;
    }

    @Override
    public String toString() {
        return "NBT";
    }

    /** The elements of a collection tag (wrappers unwrapped), none for the end tag. */
    private static Stream<Tag> elements(Tag input) {
        if (input instanceof ListTag list) {
            List<Tag> copy = new ArrayList<>(list);
            return list.getElementType() == Tag.TAG_COMPOUND ? copy.stream().map(NbtOps::unwrap) : copy.stream();
        }
        if (input instanceof CollectionTag<?> collection) {
            return new ArrayList<Tag>(collection).stream();
        }
        return Stream.empty();
    }

    private static boolean isWrapper(CompoundTag compound) {
        return compound.size() == 1 && compound.contains(WRAPPER_KEY);
    }

    private static Tag unwrap(Tag tag) {
        return tag instanceof CompoundTag compound && isWrapper(compound) ? compound.get(WRAPPER_KEY) : tag;
    }

    private static Tag buildList(List<Tag> input) {
        List<Tag> elements = input.stream().filter(tag -> !(tag instanceof EndTag)).toList();
        if (elements.isEmpty()) {
            return new ListTag();
        }
        byte type = elements.get(0).getId();
        boolean sameType = elements.stream().allMatch(tag -> tag.getId() == type);
        if (sameType) {
            switch (type) {
                case Tag.TAG_BYTE -> {
                    byte[] bytes = new byte[elements.size()];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = ((ByteTag) elements.get(i)).getAsByte();
                    }
                    return new ByteArrayTag(bytes);
                }
                case Tag.TAG_INT -> {
                    return new IntArrayTag(elements.stream().mapToInt(tag -> ((IntTag) tag).getAsInt()).toArray());
                }
                case Tag.TAG_LONG -> {
                    return new LongArrayTag(elements.stream().mapToLong(tag -> ((LongTag) tag).getAsLong()).toArray());
                }
                default -> {
                    if (type != Tag.TAG_COMPOUND || elements.stream().noneMatch(tag -> isWrapper((CompoundTag) tag))) {
                        return new ListTag(new ArrayList<>(elements), type);
                    }
                }
            }
        }
        List<Tag> wrapped = new ArrayList<>(elements.size());
        for (Tag tag : elements) {
            if (tag instanceof CompoundTag compound && !isWrapper(compound)) {
                wrapped.add(compound);
            } else {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put(WRAPPER_KEY, tag);
                wrapped.add(wrapper);
            }
        }
        return new ListTag(wrapped, Tag.TAG_COMPOUND);
    }
}
