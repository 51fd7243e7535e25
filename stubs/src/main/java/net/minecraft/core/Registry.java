// Stand-in: ids to values in registration order, with the tags that data packs give them.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();
    private Map<ResourceLocation, Set<T>> tags = Map.of();

    public <V extends T> V register(ResourceLocation id, V value) {
        // A repeated id silently replaces the old value in this stub, while the game throws.
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    @Nullable
    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public boolean isIn(TagKey<T> tag, T value) {
        return tags.getOrDefault(tag.location(), Set.of()).contains(value);
    }

    public void bindTags(Map<ResourceLocation, Set<T>> tags) {
        this.tags = Map.copyOf(tags);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
