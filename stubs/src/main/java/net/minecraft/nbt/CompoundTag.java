// Stand-in: named tags in saved data; a missing or mistyped entry reads as zero, empty or false.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /**
     * Type 99 matches nothing here, while the game's CompoundTag treats it as any numeric type.
     */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    /**
     * Returns nothing, while the game's put returns the tag the key held before, or null.
     */
    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    private void value(String key, int type, Object value) {
        tags.put(key, new ValueTag((byte) type, value));
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag tag && tag.value() instanceof Number n ? n : 0;
    }

    public void putBoolean(String key, boolean value) {
        value(key, TAG_BYTE, (byte) (value ? 1 : 0));
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public void putInt(String key, int value) {
        value(key, TAG_INT, value);
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public void putLong(String key, long value) {
        value(key, TAG_LONG, value);
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public void putFloat(String key, float value) {
        value(key, TAG_FLOAT, value);
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public void putDouble(String key, double value) {
        value(key, TAG_DOUBLE, value);
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public void putString(String key, String value) {
        value(key, TAG_STRING, value);
    }

    public String getString(String key) {
        return tags.get(key) instanceof ValueTag tag && tag.value() instanceof String s ? s : "";
    }

    public void putUUID(String key, UUID id) {
        tags.put(key, NbtUtils.createUUID(id));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof ValueTag tag && tag.value() instanceof int[] ints && ints.length == 4;
    }

    public UUID getUUID(String key) {
        int[] ints = (int[]) ((ValueTag) tags.get(key)).value();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == type) ? list : new ListTag();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Prints Java map text such as {Count=ValueTag[id=3, value=5]} rather than the game's
        // SNBT.
        return tags.toString();
    }
}
